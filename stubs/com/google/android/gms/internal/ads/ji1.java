// Stand-in for a task holding a web view (ads SDK internals, not served).
package com.google.android.gms.internal.ads;

import android.webkit.WebView;

public class ji1 {
    public final WebView d;
    public ji1(WebView d) { this.d = d; }
}
