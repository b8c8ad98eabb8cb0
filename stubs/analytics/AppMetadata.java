// Stand-in for app metadata (analytics SDK internals, not served).
package analytics;

public class AppMetadata {
    public final String appId;
    public final String consentString;
    public AppMetadata(String appId, String consentString) { this.appId = appId; this.consentString = consentString; }
}
