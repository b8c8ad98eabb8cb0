/*
 * Tests TaggedRunnable by running each action and checking its effect on the given target. All but
 * one call run() on the test thread; kind 11 runs on a BillingThreadFactory thread and hands its
 * result back through a shared object's monitor. UploadManager again has to be started with
 * ActionRunnable before use.
 */
package app.billing.tasks;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.webkit.WebView;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.internal.ads.*;
import com.google.android.gms.internal.consent_sdk.zzi;
import com.google.android.gms.internal.measurement.u0_2;
import com.google.android.gms.measurement.internal.AppMeasurementDynamiteService;
import com.google.android.ump.FormError;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import ads.AdsInitializer;
import analytics.*;
import billinglog.BillingLogger;
import consent.ConsentInfo;
import support.AdOverlay;
import tasks.FailureListenerHolder;
import tasks.Task;

@RunWith(host.HostRunner.class)
public class TaggedRunnableTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void kind0CancelsUnfinishedTaskAndRunsFallbackOnlyWhenGiven() {
        AtomicInteger fallbacks = new AtomicInteger();
        // slow and bare never run, while done has already finished. Kind 0 cancels only unfinished
        // tasks and runs the fallback only when one was passed, so slow alone counts one.
        FutureTask<Void> slow = new FutureTask<>(() -> null), done = new FutureTask<>(() -> null), bare = new FutureTask<>(() -> null);
        done.run();
        // The cast makes the method reference a Runnable; its int result is dropped.
        new TaggedRunnable(slow, 0, (Runnable) fallbacks::incrementAndGet).run();
        new TaggedRunnable(done, 0, (Runnable) fallbacks::incrementAndGet).run();
        new TaggedRunnable(bare, 0, null).run();
        assertTrue(slow.isCancelled() && bare.isCancelled() && !done.isCancelled());
        assertEquals(1, fallbacks.get());
        assertTrue(BillingLogger.lines.contains("BillingClient: Async task is taking too long, cancel it!"));
    }

    @Test
    public void kind1StartsMobileAdsOnce() {
        // MobileAds.initializations is static and shared with ActionRunnableTest, so only the rise
        // of one over the starting value is checked.
        int before = MobileAds.initializations;
        AdsInitializer initializer = new AdsInitializer();
        new TaggedRunnable(initializer, context).run();
        new TaggedRunnable(initializer, context).run();
        assertEquals(before + 1, MobileAds.initializations);
    }

    @Test
    public void kind2SetsOverlayWindowBackground() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ColorDrawable background = new ColorDrawable(0xff00ff00);
        new TaggedRunnable(new AdOverlay(activity), 2, background).run();
        assertSame(background, activity.getWindow().getDecorView().getBackground());
    }

    @Test
    public void kind3LoadsHtmlAndKind7DestroysWebView() {
        WebView webView = new WebView(context);
        new TaggedRunnable(new js(webView), 3, "<p>hi</p>").run();
        assertEquals("<p>hi</p>", shadowOf(webView).getLastLoadData().data);
        // The one-argument constructor is the kind 7 case; its effect shows as destroy having been
        // called on the WebView.
        new TaggedRunnable(new ji1(webView)).run();
        assertTrue(shadowOf(webView).wasDestroyCalled());
    }

    @Test
    public void kind4PassesMessage() {
        y20 listener = new y20();
        new TaggedRunnable(listener, 4, "hello").run();
        assertEquals(List.of("hello"), listener.messages);
    }

    @Test
    public void kind6HandsItemOn() {
        pf1 owner = new pf1(); kf1 item = new kf1();
        new TaggedRunnable(owner, 6, item).run();
        assertEquals(List.of(item), owner.f.c.items);
    }

    @Test
    public void kind5ReportsPlayerErrorOnlyWithCallback() {
        z30 callback = new z30();
        new TaggedRunnable(new r40(callback), 5, "decoder failed").run();
        // With a null callback the run reports nothing and does not throw, so exactly one event,
        // from the first run, is recorded; its array alternates names and values, with the message
        // last.
        new TaggedRunnable(new r40(null), 5, "dropped").run();
        assertArrayEquals(new String[] {"error", "what", "ExoPlayerAdapter error", "extra", "decoder failed"}, callback.events.get(0));
        assertEquals(1, callback.events.size());
    }

    @Test
    public void kind9DeliversConsentError() {
        List<FormError> errors = new ArrayList<>();
        // The cast gives the method reference the listener type; the error code 3 and the message
        // passed in are read back from the FormError delivered.
        new TaggedRunnable((ConsentInfo.ErrorListener) errors::add, 9, new zzi(3, "timeout")).run();
        assertEquals(3, errors.get(0).getErrorCode());
        assertEquals("timeout", errors.get(0).getMessage());
    }

    @Test
    public void kind10HandsAppToStartedManager() {
        UploadManager manager = new UploadManager(context);
        // The manager must be running before a binder hands it an app.
        new ActionRunnable(manager, null, 9).run();
        AppMetadata metadata = new AppMetadata("app1", null);
        new TaggedRunnable(metadata, 10, new ServiceBinder(manager)).run();
        assertEquals(List.of(metadata), manager.apps);
    }

    @Test
    public void kind11PublishesFlagToWaitingThread() throws InterruptedException {
        AnalyticsRuntime runtime = new AnalyticsRuntime(context, "app1");
        // Config values are keyed by app id and flag name joined with a slash.
        runtime.config.values.put("app1/" + ConfigFlags.STRING_CONFIG, "on");
        AtomicReference<Object> flag = new AtomicReference<>();
        // The lock is taken before the thread starts, so a notify made under the same lock can
        // only come once this thread is waiting. wait gives up after five seconds, and then the
        // assertion reads whatever the flag holds.
        synchronized (flag) {
            new BillingThreadFactory().newThread(new TaggedRunnable(flag, 11, new EventFrontend(runtime, null))).start();
            flag.wait(5000);
        }
        assertEquals("on", flag.get());
    }

    @Test
    public void kind12SendsMeasurementEnabled() {
        AnalyticsRuntime runtime = new AnalyticsRuntime(context, "app1");
        // With measurement enabled the receiver gets Boolean.TRUE.
        runtime.enabled = true;
        u0_2 receiver = new u0_2();
        new TaggedRunnable(receiver, 12, new AppMeasurementDynamiteService(runtime)).run();
        assertEquals(Boolean.TRUE, receiver.result);
    }

    @Test
    public void otherKindsDeliverTaskExceptionToListener() {
        List<Exception> failures = new ArrayList<>();
        Exception exception = new IllegalStateException("failed");
        // Kind 8 takes the default case: the very exception the task holds reaches the listener.
        new TaggedRunnable(new Task(exception), 8, new FailureListenerHolder(failures::add)).run();
        assertEquals(List.of(exception), failures);
    }
}
