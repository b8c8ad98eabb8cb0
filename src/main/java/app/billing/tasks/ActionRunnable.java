/*
 * Defers one action, chosen by the int kind set at construction, to a later run(), casting target
 * and argument to the types that branch needs. The branches deliver a billing outcome to a
 * purchase listener, initialize ads under a lock, report an exception, load HTML, store analytics
 * consent, merge default event parameters, send consent to a remote service, or, for any other
 * kind, build and start the upload components.
 */
package app.billing.tasks;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;

import com.google.android.gms.internal.ads.ft;
import com.google.android.gms.internal.ads.js;
import com.google.android.gms.internal.ads.me2;
import com.google.android.gms.internal.ads.r_2;
import com.google.android.gms.internal.ads.tc2;
import com.google.android.gms.internal.ads.ze2;

import ads.AdsInitializer;

import java.util.TreeSet;

import analytics.AnalyticsRuntime;
import analytics.AppMetadata;
import analytics.AppRegistry;
import analytics.ConfigLoader;
import analytics.ConfigStore;
import analytics.ConnectivityTracker;
import analytics.ConsentSettings;
import analytics.ConsentType;
import analytics.EventFrontend;
import analytics.LocalDatabase;
import analytics.Logger;
import analytics.MeasurementUtils;
import analytics.PersistedConfig;
import analytics.RemoteService;
import analytics.ServiceBinder;
import analytics.ServiceClient;
import analytics.UploadAlarm;
import analytics.UploadController;
import analytics.UploadManager;
import analytics.UploadScheduler;
import analytics.UploadState;
import billing.BillingOutcome;
import billing.BillingServiceClientImpl;
import billinglog.BillingLogger;
import checks.Checks;
import support.SendDefaultParametersTask;

public final class ActionRunnable implements Runnable {

    /**
     * Selects the branch in run(); 0 to 6 have their own cases and every other value, including
     * negatives, takes the default upload-startup branch.
     */
    public final int kind;
    public final Object argument;
    public final Object target;

    /**
     * Takes target before kind; the next constructor stores the same three fields from
     * argument-first order, so both build identical runnables.
     */
    public ActionRunnable(Object target, int kind, Object argument) {
        this.kind     = kind;
        this.target   = target;
        this.argument = argument;
    }

    public ActionRunnable(Object argument, Object target, int kind) {
        this.kind     = kind;
        this.argument = argument;
        this.target   = target;
    }

    public ActionRunnable(AdsInitializer owner, Context context) {
        this.kind = 1; this.target = owner; this.argument = context;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0 -> {
                BillingServiceClientImpl client; BillingOutcome result;
                client = (BillingServiceClientImpl) target;
                result = (BillingOutcome) argument;
                // The outcome goes to the listener with a null purchase list; with no listener set
                // only a warning is logged and the outcome is dropped.
                if (((BillingBroadcastReceiver) client.broadcastManager.receiver).listener != null) {
                    ((BillingBroadcastReceiver) client.broadcastManager.receiver).listener.onPurchasesUpdated(result, null);
                } else {
                    int receiverFlags = BillingBroadcastReceiver.receiverFlags;
                    BillingLogger.warn("BillingClient", "No valid listener is set in BroadcastManager");
                }
            }
            case 1 -> {
                AdsInitializer initializer = (AdsInitializer) target;
                Context context = (Context) argument;
                synchronized (initializer.lock) {
                    initializer.initialize(context);
                }
            }
            case 2 -> {
                r_2 source = (r_2) target;
                Exception exception = (Exception) argument;
                // The event time is taken from the collector once and used both as the call's time
                // and inside the record, so the two always match; 1030 and 7 are passed through
                // unchanged.
                ze2 collector = ((tc2) source.b).a.p; me2 eventTime = collector.E();
                collector.B(eventTime, 1030, new ft(eventTime, 7, exception));
            }
            case 3 -> {
                js page = (js) target;
                String html = (String) argument;
                page.a.a.loadData(html, "text/html", "UTF-8");
            }
            case 4 -> {
                ServiceBinder binder = (ServiceBinder) argument;
                binder.manager.checkStarted();
                UploadManager manager = binder.manager; AppMetadata metadata = (AppMetadata) target;
                manager.scheduler().checkOnWorkerThread();
                manager.checkInitialized();
                // The app id must be non-empty; it is checked before consent is parsed or stored.
                Checks.checkNotEmpty(metadata.appId);
                ConsentSettings consent = ConsentSettings.parse(metadata.consentString); String appId = metadata.appId;
                // The previous settings are read before storeConsent overwrites them; swapping
                // these two calls would compare the new consent with itself and never report a
                // change.
                ConsentSettings previousConsent = manager.getConsent(appId);
                manager.logger().debug.log(appId, consent, "Setting consent, package, consent");
                manager.storeConsent(appId, consent);
                // Only the consent types present in the newly parsed settings are compared, and
                // onConsentChanged runs only when differsFrom reports a difference.
                if (consent.differsFrom(previousConsent, consent.states.keySet().toArray(new ConsentType[0]))) {
                    manager.onConsentChanged(metadata);
                }
            }
            case 5 -> {
                EventFrontend frontend = (EventFrontend) target;
                Bundle parameters = (Bundle) argument;
                // A null bundle clears all stored defaults in the else branch; a non-null one is
                // merged into the stored defaults rather than replacing them.
                if (parameters != null) {
                    PersistedConfig prefs = frontend.runtime.prefs; AnalyticsRuntime.checkReady(prefs); Bundle defaults = prefs.defaultEventParameters.read();
                    for (String key : parameters.keySet()) {
                        Object value = parameters.get(key);
                        // Only null, String, Long and Double values are accepted; an Integer or
                        // Boolean, for example, is logged as an invalid type and not stored.
                        if (value == null || (value instanceof String) || (value instanceof Long) || (value instanceof Double)) {
                            // Name validation comes first, so an invalid name is rejected even
                            // when its value is null and would otherwise remove the key.
                            if (MeasurementUtils.isInvalidName(key)) {
                                Logger logger = frontend.runtime.logger; AnalyticsRuntime.checkActive(logger); logger.warn.log(key, "Invalid default event parameter name. Name");
                            } else if (value == null) {
                                defaults.remove(key);
                            } else {
                                MeasurementUtils utils = frontend.runtime.utils; AnalyticsRuntime.checkReady(utils);
                                // The value is stored only if checkValue accepts it with 100 as
                                // the limit passed; a rejected value leaves any earlier value for
                                // that key in place.
                                if (utils.checkValue("param", key, 100, value)) {
                                    MeasurementUtils writer = frontend.runtime.utils; AnalyticsRuntime.checkReady(writer);
                                    writer.putValue(defaults, key, value);
                                }
                            }
                        } else {
                            AnalyticsRuntime.checkReady(frontend.runtime.utils);
                            // Error code 27 is reported only for values isUnsupportedValue flags;
                            // every other wrong type is just logged.
                            if (MeasurementUtils.isUnsupportedValue(value)) {
                                AnalyticsRuntime.checkReady(frontend.runtime.utils);
                                MeasurementUtils.reportError(frontend.errorCallback, null, 27, null, null, 0);
                            }
                            Logger logger = frontend.runtime.logger; AnalyticsRuntime.checkActive(logger);
                            logger.warn.log(key, value, "Invalid default event parameter type. Name, value");
                        }
                    }
                    AnalyticsRuntime.checkReady(frontend.runtime.utils);
                    int limit = frontend.runtime.config.getMaxDefaultParameters();
                    // The cap applies after merging, so old and new keys count together.
                    if (defaults.size() > limit) {
                        int count = 0;
                        // Keeps the first keys in sorted order and drops the rest.
                        for (String key : new TreeSet<>(defaults.keySet())) {
                            // With limit 2 and keys c, a, b, the sorted copy yields a, b, c and
                            // count reaches 3 at c, so only c is removed; iterating a separate
                            // copy lets keys leave the bundle inside the loop.
                            if (++count > limit) {
                                defaults.remove(key);
                            }
                        }
                        AnalyticsRuntime.checkReady(frontend.runtime.utils);
                        MeasurementUtils.reportError(frontend.errorCallback, null, 26, null, null, 0);
                        Logger logger = frontend.runtime.logger; AnalyticsRuntime.checkActive(logger);
                        logger.warn.log("Too many default event parameters set. Discarding beyond event parameter limit");
                    }
                    // The trimmed bundle is saved first, then the same bundle goes to the service
                    // with freshly built app metadata.
                    PersistedConfig savedPrefs = frontend.runtime.prefs; AnalyticsRuntime.checkReady(savedPrefs); savedPrefs.defaultEventParameters.write(defaults);
                    ServiceClient client = frontend.runtime.serviceClient();
                    client.assertOnWorkerThread();
                    client.assertInitialized();
                    AppMetadata metadata = client.buildAppMetadata(false);
                    client.runOnService(new SendDefaultParametersTask(client, metadata, defaults));
                } else {
                    PersistedConfig prefs = frontend.runtime.prefs; AnalyticsRuntime.checkReady(prefs);
                    // Writing an empty bundle clears every default; nothing is sent to the service
                    // in this case.
                    prefs.defaultEventParameters.write(new Bundle());
                }
            }
            case 6 -> {
                AppMetadata metadata = (AppMetadata) target;
                ServiceClient serviceClient = (ServiceClient) argument;
                RemoteService service = serviceClient.service;
                // With no bound service the consent settings are not sent and only an error is
                // logged; nothing is retried here.
                if (service == null) {
                    Logger logger = serviceClient.runtime.logger; AnalyticsRuntime.checkActive(logger); logger.error.log("Failed to send consent settings to service");
                } else {
                    try {
                        Checks.checkNotNull(metadata); service.sendConsentSettings(metadata); serviceClient.onServiceCalled();
                    } catch (RemoteException exception) {
                        Logger logger = serviceClient.runtime.logger; AnalyticsRuntime.checkActive(logger);
                        logger.error.log(exception, "Failed to send consent settings to the service");
                    }
                }
            }
            default -> {
                // Builds each upload component from the manager, initializes it and stores it on
                // the manager in the order written; this must run on the scheduler's worker
                // thread.
                UploadManager manager = (UploadManager) argument;
                manager.scheduler().checkOnWorkerThread();
                manager.connectivityTracker = new ConnectivityTracker(manager);
                LocalDatabase database = new LocalDatabase(manager); database.initialize();
                manager.database = database;
                ConfigLoader loader = manager.configLoader(); AppRegistry registry = manager.appRegistry;
                Checks.checkNotNull(registry); loader.appRegistry = registry;
                UploadState state = new UploadState(manager);
                state.initialize(); manager.uploadState = state; ConfigStore store = new ConfigStore(manager);
                store.initialize(); manager.configStore = store; UploadScheduler scheduler = new UploadScheduler(manager);
                scheduler.initialize(); manager.uploadScheduler = scheduler; UploadAlarm alarm = new UploadAlarm(manager);
                alarm.initialize(); manager.uploadAlarm = alarm; manager.uploadController = new UploadController(manager);
                // A mismatch in component counts is only logged; startup continues and
                // componentsReady is still set.
                if (manager.initializedComponents != manager.expectedComponents) {
                    manager.logger().error.log(manager.initializedComponents, manager.expectedComponents, "Not all upload components initialized");
                }
                manager.componentsReady = true;
                manager.scheduler().checkOnWorkerThread();
                LocalDatabase readyDatabase = manager.database;
                // The database is read back from the manager and checked before prepare, which
                // runs only after every component is in place.
                UploadManager.checkComponent(readyDatabase);
                readyDatabase.prepare();
                // initTime is set only while it is still 0, so an existing nonzero value is never
                // overwritten.
                if (manager.uploadState.initTime.get() == 0) {
                    manager.uploadState.initTime.set(System.currentTimeMillis());
                }
                manager.startUploads();
            }
        }
    }
}
