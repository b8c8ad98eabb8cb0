// Stand-in for Google Mobile Ads' AdView (an ad service, not served): a load shows a placeholder banner naming its unit id.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {
    private String adUnitId;
    private AdSize adSize;
    private AdListener listener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /** Loads on the main looper, like the real SDK, so a listener set right after loadAd hears onAdLoaded. */
    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            TextView banner = new TextView(getContext());
            banner.setText(adUnitId);
            banner.setMinHeight((int) (adSize.height * getResources().getDisplayMetrics().density));
            removeAllViews();
            addView(banner);
            if (listener != null) {
                listener.onAdLoaded();
            }
        });
    }
}
