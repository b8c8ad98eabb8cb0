// Stand-in for a player adapter (ads SDK internals, not served): its callback, maybe null.
package com.google.android.gms.internal.ads;

public class r40 {
    public final w30 f;
    public r40(w30 f) { this.f = f; }
}
