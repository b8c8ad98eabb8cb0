// Stand-in for Google Mobile Ads' entry point (an ad service, not served): it counts initializations.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static int initializations;

    public static synchronized void initialize(Context context) {
        initializations++;
    }
}
