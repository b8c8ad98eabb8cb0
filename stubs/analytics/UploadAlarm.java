// Stand-in for the upload alarm (analytics SDK internals, not served): an upload component.
package analytics;

public class UploadAlarm extends UploadManager.Component {
    public UploadAlarm(UploadManager manager) { super(manager); }
}
