// Stand-in for the player callback type (ads SDK internals, not served).
package com.google.android.gms.internal.ads;

public interface w30 {
}
