// Stand-in for the consent SDK's (UMP) ConsentInformation (a consent service, not served): the app's consent answer, kept in its preferences.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class ConsentInformation {
    /** Test-only switch: while set, every consent update fails with this error. */
    public static FormError updateFailure;

    final SharedPreferences prefs;

    ConsentInformation(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("ump_consent", Context.MODE_PRIVATE);
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError error);
    }

    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
            OnConsentInfoUpdateSuccessListener success, OnConsentInfoUpdateFailureListener failure) {
        if (updateFailure != null) {
            failure.onConsentInfoUpdateFailure(updateFailure);
        } else {
            success.onConsentInfoUpdateSuccess();
        }
    }

    public boolean canRequestAds() {
        return prefs.getBoolean("consented", false);
    }
}
