// Stand-in for an ad page (ads SDK internals, not served): its web view.
package com.google.android.gms.internal.ads;

import android.webkit.WebView;

public class js {
    public static class View {
        public final WebView a;
        View(WebView a) { this.a = a; }
    }
    public final View a;
    public js(WebView webView) { a = new View(webView); }
}
