// Stand-in for the runtime (analytics SDK internals, not served): one app's components.
package analytics;

import android.content.Context;

public class AnalyticsRuntime {
    public static class AppInfo {
        private final String appId;
        AppInfo(String appId) { this.appId = appId; }
        public String getAppId() { return appId; }
    }
    public final PersistedConfig prefs;
    public final Logger logger = new Logger();
    public final MeasurementUtils utils = new MeasurementUtils();
    public final ConfigFlags config = new ConfigFlags();
    public boolean enabled;
    private final AppInfo appInfo;
    private final ServiceClient serviceClient = new ServiceClient(this);
    public AnalyticsRuntime(Context context, String appId) {
        prefs = new PersistedConfig(context);
        appInfo = new AppInfo(appId);
    }
    public ServiceClient serviceClient() { return serviceClient; }
    public AppInfo appInfo() { return appInfo; }
    public boolean isEnabled() { return enabled; }
    public static void checkReady(Object component) {
        if (component == null) throw new IllegalStateException("Component not created");
    }
    public static void checkActive(Object component) { checkReady(component); }
}
