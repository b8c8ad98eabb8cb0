/*
 * Runs the app's consent and ad flow under Robolectric. Each test opens BrowseActivity through
 * MainActivity's browse button, lets the main looper run, and then reads the two banner
 * containers. start() writes the "adpub" preference before any activity is built, so that value is
 * in place when the banners are chosen. MobileAds.initializations is static, so each test compares
 * it with a value taken before its own start(). The @After hook resets the static consent failure
 * so it does not reach later tests.
 */
package com.mideno.gear.facebook;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.widget.TextView;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.FormError;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Consent, then Mobile Ads once and the banners by the "adpub" setting. */
@RunWith(host.HostRunner.class)
public class ConsentAdsTest {
    /**
     * These are the unit ids as the loaded banners display them: banner() returns the text of an
     * AdView's first child, and the tests compare that text with these ids.
     */
    private static final String ADMOB = "ca-app-pub-0000000000000000/1111111111";
    private static final String ADPLUS = "/00000000000,00000000000/ADPLUS_BANNER_UNIT";

    @After
    public void clearFailure() {
        // The field is static, so a failure set by consentErrorIsLoggedAndNoAdsStart would
        // otherwise remain for every later test in the same JVM.
        ConsentInformation.updateFailure = null;
    }

    /**
     * This is the preference file that MainActivityTest and WatchServiceTest also read the app's
     * state from; mode 0 is MODE_PRIVATE.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefsFile", 0);
    }

    /** Opens BrowseActivity from MainActivity's button, as the user does, and lets the banners load. */
    private static BrowseActivity start(String adpub) {
        // commit() writes synchronously, so the value is stored before the activities below are
        // created. A null adpub leaves the key unset, which tests the default choice of banners.
        if (adpub != null) prefs().edit().putString("adpub", adpub).commit();
        // setup() takes MainActivity through create, start and resume.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.browse).performClick();
        // Robolectric records a started activity instead of launching it, so the recorded intent
        // is used to build BrowseActivity by hand, with any extras MainActivity put in it.
        Intent opened = shadowOf(main).getNextStartedActivity();
        BrowseActivity activity = Robolectric.buildActivity(BrowseActivity.class, opened).setup().get();
        // This runs the tasks posted to the main looper during setup, so the consent and ad
        // callbacks have run before the activity is returned.
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    /** The unit id shown by the loaded banner in the container, or null when none loaded. */
    private static String banner(Activity activity, int containerId) {
        // Only AdView children count. A second AdView fails the assertion, an AdView with no child
        // gives "", and a container without any AdView gives null. For example, one AdView whose
        // TextView shows ADMOB gives ADMOB.
        ViewGroup container = activity.findViewById(containerId);
        String shown = null;
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i) instanceof AdView) {
                AdView ad = (AdView) container.getChildAt(i);
                assertNull("one banner per container", shown);
                shown = ad.getChildCount() == 0 ? "" : ((TextView) ad.getChildAt(0)).getText().toString();
            }
        }
        return shown;
    }

    @Test
    public void consentStartsMobileAdsOnceAndLoadsBothBanners() {
        // This is a baseline, because the static counter may already have been raised by an
        // earlier test.
        int before = MobileAds.initializations;
        BrowseActivity activity = start(null);

        assertEquals(before + 1, MobileAds.initializations);
        assertEquals(ADMOB, banner(activity, R.id.adMobView));
        assertEquals(ADPLUS, banner(activity, R.id.adMobView2));
        assertTrue(prefs().getBoolean("canShowAds", false));

        // Asking for consent a second time must leave the count at one more than the baseline and
        // must keep the first banner, so consent must not start Mobile Ads again.
        activity.getConsent();
        shadowOf(getMainLooper()).idle();
        assertEquals(before + 1, MobileAds.initializations);
        assertEquals(ADMOB, banner(activity, R.id.adMobView));
    }

    @Test
    public void adpubChoosesBannersAndUnitIds() {
        // Each row holds the adpub value, the unit expected in adMobView and the unit expected in
        // adMobView2, where null means no banner. For example, "admobone" gives ADMOB in the first
        // container and nothing in the second, and "unknown" falls back to ADMOB in both.
        String[][] cases = {
            {"adplus", ADPLUS, ADMOB}, {"admob", ADMOB, ADPLUS}, {"admobonly", ADMOB, ADMOB},
            {"adplusonly", ADPLUS, ADPLUS}, {"admobone", ADMOB, null}, {"adplusone", ADPLUS, null},
            {"unknown", ADMOB, ADMOB}};
        for (String[] c : cases) {
            // Each pass builds new activities, and start() overwrites adpub each time, so earlier
            // rows do not affect later ones.
            BrowseActivity activity = start(c[0]);
            assertEquals(c[0], c[1], banner(activity, R.id.adMobView));
            assertEquals(c[0], c[2], banner(activity, R.id.adMobView2));
        }
    }

    @Test
    public void consentErrorIsLoggedAndNoAdsStart() {
        // The expected log line joins the error code and the message with ": ", so code 2 with
        // this text becomes "2: consent server unreachable" under the tag CONSENT.
        ConsentInformation.updateFailure = new FormError(2, "consent server unreachable");
        int before = MobileAds.initializations;
        BrowseActivity activity = start(null);

        assertTrue(ShadowLog.getLogsForTag("CONSENT").stream()
                .anyMatch(log -> log.msg.equals("2: consent server unreachable")));
        assertEquals(before, MobileAds.initializations);
        assertNull(banner(activity, R.id.adMobView));
        assertNull(banner(activity, R.id.adMobView2));
        // contains() is stricter than reading the value as false: a failed consent must not write
        // canShowAds at all.
        assertFalse(prefs().contains("canShowAds"));
    }
}
