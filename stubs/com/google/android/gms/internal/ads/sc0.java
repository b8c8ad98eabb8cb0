// Stand-in for a class imported, not used (ads SDK internals, not served).
package com.google.android.gms.internal.ads;

public class sc0 {
}
