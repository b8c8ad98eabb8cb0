/*
 * Checks what MainActivity does when it starts. After setup, the static visibility flag is true
 * and "MyPrefsFile" holds the full request counter and a start time in epoch seconds. The browse
 * button starts BrowseActivity, and pausing the activity clears the visibility flag.
 */
package com.mideno.gear.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

@RunWith(host.HostRunner.class)
public class MainActivityTest {
    @Test
    public void buttonOpensBrowseAndVisibilityFollowsResumeAndPause() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        assertTrue(MainActivity.isActivityVisible());
        SharedPreferences prefs = main.getSharedPreferences("MyPrefsFile", 0);
        // The default of -1 makes a missing key fail, and the stored value must equal the
        // service's MAX_REQUEST_COUNTER_VALUE.
        assertEquals(service.MAX_REQUEST_COUNTER_VALUE, prefs.getInt("randomCounter", -1));
        // The start time is compared in seconds and must be less than 5 seconds old. A missing key
        // reads as 0, which gives a difference of decades, so the check fails.
        assertTrue(System.currentTimeMillis() / 1000 - prefs.getLong("startTime", 0) < 5);

        main.findViewById(R.id.browse).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(BrowseActivity.class.getName(), next.getComponent().getClassName());

        // A pause alone, with no stop, must be enough to clear the flag.
        controller.pause();
        assertFalse(MainActivity.isActivityVisible());
    }
}
