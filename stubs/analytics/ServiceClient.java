// Stand-in for the service client (analytics SDK internals, not served): bind() connects a measurement
// service stand-in that keeps what it is sent; tasks wait until then.
package analytics;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class ServiceClient {
    public static class MeasurementService implements RemoteService {
        public final List<AppMetadata> consentSettings = new ArrayList<>();
        public Bundle defaultParameters;
        @Override
        public void sendConsentSettings(AppMetadata metadata) { consentSettings.add(metadata); }
        @Override
        public void setDefaultEventParameters(Bundle parameters, AppMetadata metadata) { defaultParameters = parameters; }
    }
    public final AnalyticsRuntime runtime;
    public RemoteService service;
    public int serviceCalls;
    private final UploadManager.Worker worker = new UploadManager.Worker();
    private final List<Runnable> pending = new ArrayList<>();
    public ServiceClient(AnalyticsRuntime runtime) { this.runtime = runtime; }
    public void bind() {
        service = new MeasurementService();
        pending.forEach(Runnable::run);
        pending.clear();
    }
    public void assertOnWorkerThread() { worker.checkOnWorkerThread(); }
    public void assertInitialized() { AnalyticsRuntime.checkReady(runtime); }
    public AppMetadata buildAppMetadata(boolean forUpload) { return new AppMetadata(runtime.appInfo().getAppId(), null); }
    public void runOnService(Runnable task) {
        if (service != null) task.run(); else pending.add(task);
    }
    public void onServiceCalled() { serviceCalls++; }
}
