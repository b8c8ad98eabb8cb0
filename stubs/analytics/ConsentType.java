// Stand-in for consent types (analytics SDK internals, not served).
package analytics;

public enum ConsentType { AD_STORAGE, ANALYTICS_STORAGE }
