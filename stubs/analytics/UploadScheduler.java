// Stand-in for the upload scheduler (analytics SDK internals, not served): an upload component.
package analytics;

public class UploadScheduler extends UploadManager.Component {
    public UploadScheduler(UploadManager manager) { super(manager); }
}
