// Stand-in for the service binder (analytics SDK internals, not served).
package analytics;

public class ServiceBinder {
    public final UploadManager manager;
    public ServiceBinder(UploadManager manager) { this.manager = manager; }
}
