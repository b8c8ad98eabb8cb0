// Stand-in for a message listener (ads SDK internals, not served): keeps messages.
package com.google.android.gms.internal.ads;

import java.util.ArrayList;
import java.util.List;

public class y20 {
    public final List<String> messages = new ArrayList<>();
    public void c(String message) { messages.add(message); }
}
