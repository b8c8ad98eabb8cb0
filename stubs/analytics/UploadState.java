// Stand-in for the upload state (analytics SDK internals, not served): an upload component, init time.
package analytics;

public class UploadState extends UploadManager.Component {
    public final LongPreference initTime;
    public UploadState(UploadManager manager) {
        super(manager);
        initTime = new LongPreference(manager.prefs, "init_time");
    }
}
