// Stand-in for the local database (analytics SDK internals, not served): an upload component.
package analytics;

public class LocalDatabase extends UploadManager.Component {
    public boolean prepared;
    public LocalDatabase(UploadManager manager) { super(manager); }
    public void prepare() { prepared = true; }
}
