// Stand-in for the config store (analytics SDK internals, not served): an upload component.
package analytics;

public class ConfigStore extends UploadManager.Component {
    public ConfigStore(UploadManager manager) { super(manager); }
}
