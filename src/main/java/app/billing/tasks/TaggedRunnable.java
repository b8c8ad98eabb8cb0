/*
 * Defers one action, picked by kind, to a later run(), casting target and argument to the types
 * that branch uses. Branches cancel an overdue future, initialize ads under a lock, set a window
 * background, load HTML, forward error messages, destroy a web view, handle analytics app
 * metadata, publish a config flag to a waiting thread and pass a failed task's exception to its
 * listener. Kind 8 has no case of its own, so it and every other unlisted value take the default
 * failure-listener branch.
 */
package app.billing.tasks;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.webkit.WebView;

import com.google.android.gms.internal.ads.ji1;
import com.google.android.gms.internal.ads.js;
import com.google.android.gms.internal.ads.kf1;
import com.google.android.gms.internal.ads.pf1;
import com.google.android.gms.internal.ads.r40;
import com.google.android.gms.internal.ads.w30;
import com.google.android.gms.internal.ads.y20;
import com.google.android.gms.internal.ads.z30;
import com.google.android.gms.internal.consent_sdk.zzi;
import com.google.android.gms.internal.measurement.u0_2;
import com.google.android.gms.measurement.internal.AppMeasurementDynamiteService;

import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicReference;

import ads.AdsInitializer;
import analytics.AnalyticsRuntime;
import analytics.AppMetadata;
import analytics.ConfigFlags;
import analytics.EventFrontend;
import analytics.MeasurementUtils;
import analytics.ServiceBinder;
import analytics.UploadManager;
import billinglog.BillingLogger;
import checks.Checks;
import consent.ConsentInfo;
import support.AdOverlay;
import tasks.FailureListenerHolder;
import tasks.OnFailureListener;
import tasks.Task;

public final class TaggedRunnable implements Runnable {

    public final int kind;
    public final Object argument;
    public final Object target;

    public TaggedRunnable(Object target, int kind, Object argument) {
        this.kind     = kind;
        this.target   = target;
        this.argument = argument;
    }

    public TaggedRunnable(Object argument, Object target, int kind) {
        this.kind     = kind;
        this.argument = argument;
        this.target   = target;
    }

    public TaggedRunnable(AdsInitializer initializer, Context context) {
        this.kind = 1; this.target = initializer; this.argument = context;
    }

    /** Destroys the web view held by the given task. */
    public TaggedRunnable(ji1 taskToSubscribe) {
        // Kind 7 stores the task as argument and its d field as target, which run() casts to
        // WebView and destroys.
        this.kind = 7; this.argument = taskToSubscribe; this.target = taskToSubscribe.d;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0 -> {
                Future future = (Future) target; Runnable runnable = (Runnable) argument;
                // A future that already finished or was cancelled is left alone and the fallback
                // is not run, so this acts only as a timeout.
                if (future.isDone() || future.isCancelled()) return;
                // cancel(true) interrupts the running task; the optional runnable then runs on
                // this thread after the warning.
                future.cancel(true);
                BillingLogger.warn("BillingClient", "Async task is taking too long, cancel it!");
                if (runnable != null) runnable.run();
            }
            case 1 -> {
                AdsInitializer initializer = (AdsInitializer) target;
                Context context = (Context) argument;
                synchronized (initializer.lock) {
                    initializer.initialize(context);
                }
            }
            case 2 -> {
                ((AdOverlay) target).host.activity.getWindow().setBackgroundDrawable((Drawable) argument);
            }
            case 3 -> {
                js page = (js) target;
                String html = (String) argument;
                page.a.a.loadData(html, "text/html", "UTF-8");
            }
            case 4 -> {
                y20 listener = (y20) target; String message = (String) argument;
                listener.c(message);
            }
            case 5 -> {
                r40 adapter = (r40) target; String error = (String) argument;
                w30 callback = adapter.f;
                // With no callback set the error string is dropped silently.
                if (callback != null) {
                    ((z30) callback).c("error", "what", "ExoPlayerAdapter error", "extra", error);
                }
            }
            case 6 -> {
                pf1 owner = (pf1) target;
                owner.f.c.C((kf1) argument);
            }
            case 7 -> {
                ((WebView) target).destroy();
            }
            case 9 -> {
                ConsentInfo.ErrorListener listener = (ConsentInfo.ErrorListener) target;
                // The listener receives the result of the argument's a(), not the argument itself.
                listener.onError(((zzi) argument).a());
            }
            case 10 -> {
                ServiceBinder binder = (ServiceBinder) argument;
                binder.manager.checkStarted();
                UploadManager manager = binder.manager; AppMetadata metadata = (AppMetadata) target;
                // The start, worker-thread, initialization and non-empty app id checks all come
                // before handleApp is given the metadata.
                manager.scheduler().checkOnWorkerThread();
                manager.checkInitialized();
                Checks.checkNotEmpty(metadata.appId);
                manager.handleApp(metadata);
            }
            case 11 -> {
                // Publishes the flag value and wakes the thread waiting on the reference.
                synchronized (((AtomicReference) target)) {
                    try {
                        EventFrontend frontend = (EventFrontend) argument;
                        ((AtomicReference) target).set(frontend.runtime.config.getFlag(frontend.runtime.appInfo().getAppId(), ConfigFlags.STRING_CONFIG));
                    } finally {
                        ((AtomicReference) target).notify();
                    }
                }
            }
            case 12 -> {
                AppMeasurementDynamiteService service = (AppMeasurementDynamiteService) argument;
                MeasurementUtils utils = service.a.utils;
                AnalyticsRuntime.checkReady(utils);
                // The runtime's enabled state is read on each run and passed along with the result
                // receiver.
                utils.sendResult((u0_2) target, service.a.isEnabled());
            }
            default -> {
                // Hands the failed task's exception to the registered failure listener, if any.
                synchronized (((FailureListenerHolder) argument).lock) {
                    OnFailureListener listener = ((FailureListenerHolder) argument).listener;
                    if (listener != null) {
                        // The task's exception must be non-null, so this branch expects a task
                        // that failed.
                        Exception exception = ((Task) target).getException(); Checks.checkNotNull(exception);
                        listener.onFailure(exception);
                    }
                }
            }
        }
    }
}
