// Stand-in for Google Mobile Ads' AdListener (an ad service, not served): callbacks of an ad view.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }

    public void onAdOpened() {
    }
}
