// Stand-in for the consent SDK's (UMP) UserMessagingPlatform (a consent service, not served): the form, when no answer is kept yet, records consent.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class UserMessagingPlatform {
    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError error);
    }

    public static ConsentInformation getConsentInformation(Context context) {
        return new ConsentInformation(context);
    }

    public static void loadAndShowConsentFormIfRequired(Activity activity, OnConsentFormDismissedListener listener) {
        SharedPreferences prefs = getConsentInformation(activity).prefs;
        if (!prefs.contains("consented")) {
            Log.i("UMP", "consent form shown; the user consents");
            prefs.edit().putBoolean("consented", true).apply();
        }
        listener.onConsentFormDismissed(null);
    }
}
