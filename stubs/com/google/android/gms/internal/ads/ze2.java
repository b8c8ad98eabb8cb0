// Stand-in for an analytics collector (ads SDK internals, not served): keeps {time, code, event}.
package com.google.android.gms.internal.ads;

import java.util.ArrayList;
import java.util.List;

public class ze2 {
    public final List<Object[]> events = new ArrayList<>();
    public me2 E() { return new me2(); }
    public void B(me2 time, int code, ft event) { events.add(new Object[] {time, code, event}); }
}
