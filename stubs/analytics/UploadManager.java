// Stand-in for the upload manager (analytics SDK internals, not served): components, consent per app,
// apps handed to it; its worker thread is the one that made it.
package analytics;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UploadManager {
    public static class Worker {
        private final Thread thread = Thread.currentThread();
        public void checkOnWorkerThread() {
            if (Thread.currentThread() != thread) throw new IllegalStateException("Call expected from worker thread");
        }
    }
    /** Counts itself into expectedComponents when made and into initializedComponents when initialized. */
    public static class Component {
        private final UploadManager manager;
        private boolean initialized;
        Component(UploadManager manager) { this.manager = manager; manager.expectedComponents++; }
        public void initialize() { initialized = true; manager.initializedComponents++; }
    }
    final SharedPreferences prefs;
    private final Worker worker = new Worker();
    private final Logger logger = new Logger();
    private final ConfigLoader configLoader = new ConfigLoader();
    private final Map<String, ConsentSettings> consents = new HashMap<>();
    public final List<AppMetadata> apps = new ArrayList<>(), consentChanges = new ArrayList<>();
    public AppRegistry appRegistry = new AppRegistry();
    public ConnectivityTracker connectivityTracker;
    public LocalDatabase database;
    public UploadState uploadState;
    public ConfigStore configStore;
    public UploadScheduler uploadScheduler;
    public UploadAlarm uploadAlarm;
    public UploadController uploadController;
    public int expectedComponents, initializedComponents;
    public boolean componentsReady, started;
    public UploadManager(Context context) { prefs = context.getSharedPreferences("upload_state", Context.MODE_PRIVATE); }
    public Worker scheduler() { return worker; }
    public Logger logger() { return logger; }
    public ConfigLoader configLoader() { return configLoader; }
    public void checkStarted() {
        if (!started) throw new IllegalStateException("Uploads not started");
    }
    public void checkInitialized() {
        if (!componentsReady) throw new IllegalStateException("Upload components not initialized");
    }
    public static void checkComponent(Component component) {
        if (component == null || !component.initialized) throw new IllegalStateException("Upload component not initialized");
    }
    public void handleApp(AppMetadata metadata) { apps.add(metadata); }
    public ConsentSettings getConsent(String appId) { return consents.getOrDefault(appId, ConsentSettings.parse(null)); }
    public void storeConsent(String appId, ConsentSettings consent) { consents.put(appId, consent); }
    public void onConsentChanged(AppMetadata metadata) { consentChanges.add(metadata); }
    public void startUploads() { started = true; }
}
