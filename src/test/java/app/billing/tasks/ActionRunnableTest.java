/*
 * Tests ActionRunnable by calling run() on the test thread and checking what each action did to
 * its target or to shared logs. Most tests pass the target, a number naming the action, and its
 * argument; kind 1 uses a constructor without a number. An UploadManager is started with (manager,
 * null, 9) before the tests that need it running.
 */
package app.billing.tasks;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.webkit.WebView;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.internal.ads.*;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import ads.AdsInitializer;
import analytics.*;
import billing.BillingOutcome;
import billing.BillingServiceClientImpl;
import billinglog.BillingLogger;

@RunWith(host.HostRunner.class)
public class ActionRunnableTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void kind0DeliversResultWithoutPurchasesOrLogs() {
        // The listener adds the result and then the purchases, so [result, null] means the
        // purchases came through as null.
        List<Object> updates = new ArrayList<>();
        BillingOutcome result = new BillingOutcome(0);
        new ActionRunnable(new BillingServiceClientImpl(true, context, (r, p) -> { updates.add(r); updates.add(p); }), 0, result).run();
        assertEquals(java.util.Arrays.asList(result, null), updates);
        // With no listener the run logs instead of throwing; BillingLogger.lines is shared static
        // state, hence contains rather than an exact list.
        new ActionRunnable(new BillingServiceClientImpl(true, context, null), 0, result).run();
        assertTrue(BillingLogger.lines.contains("BillingClient: No valid listener is set in BroadcastManager"));
    }

    @Test
    public void kind1StartsMobileAdsOnce() {
        // The counter is static and other tests also start MobileAds, so only the rise over this
        // starting value is checked: two runs on one initializer add exactly one.
        int before = MobileAds.initializations;
        AdsInitializer initializer = new AdsInitializer();
        new ActionRunnable(initializer, context).run();
        new ActionRunnable(initializer, context).run();
        assertEquals(before + 1, MobileAds.initializations);
    }

    @Test
    public void kind2ReportsPlayerErrorToCollector() {
        tc2 listener = new tc2();
        Exception error = new RuntimeException("codec");
        new ActionRunnable(new r_2(listener), 2, error).run();
        Object[] event = listener.a.p.events.get(0);
        ft record = (ft) event[2];
        assertEquals(1030, event[1]);
        // The event's first element and the record's time are the very same object, not two equal
        // values.
        assertSame(event[0], record.time);
        assertSame(error, record.exception);
        assertEquals(7, record.type);
    }

    @Test
    public void kind3LoadsHtml() {
        WebView webView = new WebView(context);
        new ActionRunnable(new js(webView), 3, "<b>ad</b>").run();
        assertEquals("<b>ad</b>", shadowOf(webView).getLastLoadData().data);
    }

    @Test
    public void kind4StoresConsentAndReportsChangesOfGivenTypes() {
        UploadManager manager = new UploadManager(context);
        // The manager is started first, as in the last test, so the binder has a running manager
        // to pass consent to.
        new ActionRunnable(manager, null, 9).run();
        ServiceBinder binder = new ServiceBinder(manager);
        String[] consents = {"AD_STORAGE=granted,ANALYTICS_STORAGE=granted", "AD_STORAGE=granted,ANALYTICS_STORAGE=granted",
                "AD_STORAGE=granted", "AD_STORAGE=denied"};
        List<AppMetadata> sent = new ArrayList<>();
        for (String consent : consents) {
            sent.add(new AppMetadata("app1", consent));
            // Of the four, only the first and the last are expected to be reported: the second
            // repeats the first, the third drops ANALYTICS_STORAGE, and the fourth turns
            // AD_STORAGE to denied.
            new ActionRunnable(sent.get(sent.size() - 1), 4, binder).run();
        }
        assertEquals(List.of(sent.get(0), sent.get(3)), manager.consentChanges);
    }

    @Test
    public void kind5SetsDefaultParametersByTheRules() {
        AnalyticsRuntime runtime = new AnalyticsRuntime(context, "app1");
        // With a limit of three and the client bound before any change, the parameters the service
        // received can be checked at the end.
        runtime.config.maxDefaultParameters = 3;
        runtime.serviceClient().bind();
        List<Integer> errors = new ArrayList<>();
        EventFrontend frontend = new EventFrontend(runtime, errors::add);
        Bundle first = new Bundle();
        first.putString("old", "x");
        first.putLong("gone", 1L);
        new ActionRunnable(frontend, 5, first).run();
        Bundle second = new Bundle();
        second.putString("gone", null);
        second.putString("1bad", "v");
        second.putInt("count", 7);
        second.putBundle("nested", new Bundle());
        second.putDouble("d", 2.5);
        second.putLong("l", 5L);
        second.putString("s", "y");
        second.putString("z", "w");
        // Expected outcome: gone is removed by its null value, 1bad is rejected for its name and
        // count for its int type, and nested ends up absent. d and l join old to reach the limit
        // of three, while s and z are left out with the over-limit warning. Error codes 27 and
        // then 26 are reported.
        new ActionRunnable(frontend, 5, second).run();
        Bundle stored = runtime.prefs.defaultEventParameters.read();
        assertEquals(Set.of("d", "l", "old"), stored.keySet());
        assertEquals(2.5, stored.getDouble("d"), 0);
        assertEquals(5L, stored.getLong("l"));
        assertEquals(List.of(27, 26), errors);
        List<String> warnings = runtime.logger.warn.lines;
        assertTrue(warnings.contains("Invalid default event parameter name. Name: 1bad"));
        assertTrue(warnings.contains("Invalid default event parameter type. Name, value: count, 7"));
        assertTrue(warnings.contains("Too many default event parameters set. Discarding beyond event parameter limit"));
        assertEquals(stored.keySet(), ((ServiceClient.MeasurementService) runtime.serviceClient().service).defaultParameters.keySet());
        // A null bundle clears everything stored.
        new ActionRunnable(frontend, 5, null).run();
        assertTrue(runtime.prefs.defaultEventParameters.read().isEmpty());
    }

    @Test
    public void kind6SendsConsentSettingsOnlyWhenBound() {
        AnalyticsRuntime runtime = new AnalyticsRuntime(context, "app1");
        ServiceClient client = runtime.serviceClient();
        AppMetadata metadata = new AppMetadata("app1", "AD_STORAGE=granted");
        // Before bind the send fails with a single logged error; after bind the service holds the
        // metadata, and the client counts one service call.
        new ActionRunnable(metadata, 6, client).run();
        assertEquals(List.of("Failed to send consent settings to service"), runtime.logger.error.lines);
        client.bind();
        new ActionRunnable(metadata, 6, client).run();
        assertEquals(List.of(metadata), ((ServiceClient.MeasurementService) client.service).consentSettings);
        assertEquals(1, client.serviceCalls);
    }

    @Test
    public void otherKindsStartUploadComponentsAndKeepFirstInitTime() {
        UploadManager manager = new UploadManager(context);
        new ActionRunnable(manager, null, 9).run();
        assertTrue(manager.componentsReady && manager.started && manager.database.prepared);
        assertTrue(manager.uploadState.initTime.get() > 0);
        assertTrue(manager.logger().error.lines.isEmpty());
        // A second manager built on the same context still sees 123 after starting, so an init
        // time already present is kept rather than overwritten.
        manager.uploadState.initTime.set(123);
        UploadManager again = new UploadManager(context);
        // With an UploadAlarm made for it, the second start logs components 5 and 6 as not
        // initialized.
        new UploadAlarm(again);
        new ActionRunnable(again, null, 9).run();
        assertEquals(123, again.uploadState.initTime.get());
        assertEquals(List.of("Not all upload components initialized: 5, 6"), again.logger().error.lines);
    }
}
