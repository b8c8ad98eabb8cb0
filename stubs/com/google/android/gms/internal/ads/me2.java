// Stand-in for an event time (ads SDK internals, not served).
package com.google.android.gms.internal.ads;

public class me2 {
    public final long realtime = System.nanoTime();
}
