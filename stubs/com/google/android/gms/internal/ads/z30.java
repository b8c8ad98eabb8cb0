// Stand-in for a player callback (ads SDK internals, not served): keeps events.
package com.google.android.gms.internal.ads;

import java.util.ArrayList;
import java.util.List;

public class z30 implements w30 {
    public final List<String[]> events = new ArrayList<>();
    public void c(String... event) { events.add(event); }
}
