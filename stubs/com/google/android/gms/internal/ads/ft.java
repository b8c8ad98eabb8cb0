// Stand-in for a player error event (ads SDK internals, not served).
package com.google.android.gms.internal.ads;

public class ft {
    public final me2 time;
    public final int type;
    public final Exception exception;
    public ft(me2 time, int type, Exception exception) { this.time = time; this.type = type; this.exception = exception; }
}
