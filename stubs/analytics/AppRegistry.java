// Stand-in for the app registry (analytics SDK internals, not served): only passed on.
package analytics;

public class AppRegistry {
}
