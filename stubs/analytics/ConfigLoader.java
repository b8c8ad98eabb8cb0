// Stand-in for the config loader (analytics SDK internals, not served).
package analytics;

public class ConfigLoader {
    public AppRegistry appRegistry;
}
