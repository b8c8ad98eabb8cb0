// Stand-in for a player error source (ads SDK internals, not served): its listener.
package com.google.android.gms.internal.ads;

public class r_2 {
    public final Object b;
    public r_2(Object b) { this.b = b; }
}
