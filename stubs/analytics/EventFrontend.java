// Stand-in for the event frontend (analytics SDK internals, not served): runtime, error code sink.
package analytics;

import java.util.function.IntConsumer;

public class EventFrontend {
    public final AnalyticsRuntime runtime;
    public final IntConsumer errorCallback;
    public EventFrontend(AnalyticsRuntime runtime, IntConsumer errorCallback) { this.runtime = runtime; this.errorCallback = errorCallback; }
}
