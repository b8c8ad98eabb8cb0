// Stand-in for an item owner (ads SDK internals, not served): f.c keeps items.
package com.google.android.gms.internal.ads;

import java.util.ArrayList;
import java.util.List;

public class pf1 {
    public static class Sink {
        public final List<kf1> items = new ArrayList<>();
        public void C(kf1 item) { items.add(item); }
    }
    public static class Holder {
        public final Sink c = new Sink();
    }
    public final Holder f = new Holder();
}
