// Stand-in for the ads initializer (ads SDK internals, not served): starts Mobile Ads once.
package ads;

import android.content.Context;

import com.google.android.gms.ads.MobileAds;

public class AdsInitializer {
    public final Object lock = new Object();
    private boolean started;
    public void initialize(Context context) {
        if (started) return;
        started = true;
        MobileAds.initialize(context);
    }
}
