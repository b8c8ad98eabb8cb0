// Stand-in for an item handed on (ads SDK internals, not served).
package com.google.android.gms.internal.ads;

public class kf1 {
}
