// Stand-in for Google Mobile Ads' InterstitialAd (an ad service, not served): only the type is used.
package com.google.android.gms.ads.interstitial;

public abstract class InterstitialAd {
}
