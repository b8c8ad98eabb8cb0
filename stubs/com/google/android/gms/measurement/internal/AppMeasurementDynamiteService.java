// Stand-in for the measurement service (analytics SDK internals, not served): its runtime.
package com.google.android.gms.measurement.internal;

import analytics.AnalyticsRuntime;

public class AppMeasurementDynamiteService {
    public final AnalyticsRuntime a;
    public AppMeasurementDynamiteService(AnalyticsRuntime a) { this.a = a; }
}
