// Stand-in for the connectivity tracker (analytics SDK internals, not served): only made.
package analytics;

public class ConnectivityTracker {
    public ConnectivityTracker(UploadManager manager) { }
}
