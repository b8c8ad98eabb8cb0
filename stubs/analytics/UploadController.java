// Stand-in for the upload controller (analytics SDK internals, not served): only made.
package analytics;

public class UploadController {
    public UploadController(UploadManager manager) { }
}
