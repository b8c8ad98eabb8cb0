/*
 * Drives BrowseActivity as a user reaches it, from MainActivity's browse button, against
 * GraphServer. Each test gets a fresh activity from the @Before method and works the screen
 * through helpers that click and idle the main looper, fill date dialogs and read the latest
 * alert. Work done off the main thread is waited for with await. GraphServer.delayMillis and
 * requests are static, so a test that slows the server sets the delay back to 0 once its wait is
 * over.
 */
package com.mideno.gear.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.internal.CallbackManagerImpl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import servers.GraphServer;

@RunWith(host.HostRunner.class)
public class BrowseActivityTest {
    private BrowseActivity activity;

    @Before
    public void openFromMainActivity() throws Exception {
        // The expected dates and times below assume this zone.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        GraphServer.start();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.browse).performClick();
        activity = Robolectric.buildActivity(BrowseActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private static void signIn(String token) {
        AccessToken.setCurrentAccessToken(new AccessToken(token, FacebookSdk.getApplicationId(), "1", null, null, null, null, null, null, null));
        // Idling lets the work that the token change posts to the main thread run before the test
        // goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Months are zero-based as in DatePicker: pick(R.id.date1, 2023, 0, 10) shows 10/1/2023, as
     * day/month/year. The dialog is returned so the caller can tell whether ok closed it.
     */
    private Dialog pick(int button, int year, int month, int day) {
        click(button);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((DatePicker) dialog.findViewById(R.id.datePicker1)).updateDate(year, month, day);
        dialog.findViewById(R.id.okbutton).performClick();
        return dialog;
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private boolean shown(int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Runs the UI thread's work until the condition holds, for ten seconds at most. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // When time runs out it returns without failing, which is why callers assert the condition
        // again afterwards.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Waits until the feed callback has set the picture, its last view update, for a post. */
    private void awaitPost() throws InterruptedException {
        await(() -> ((ImageView) activity.findViewById(R.id.imageView2)).getDrawable() instanceof BitmapDrawable);
    }

    private static Intent scan() {
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(sent.getAction())) return sent;
        }
        return null;
    }

    private static String alert() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void datesAndTheirErrors() throws Exception {
        click(R.id.browseButton);
        assertEquals("Please select start and end dates for your search.", alert());

        Dialog dialog = pick(R.id.date1, 2023, 0, 10);
        assertEquals("10/1/2023", text(R.id.date1));
        assertFalse(dialog.isShowing());
        // An end date before the start shows an alert and keeps the dialog open; a valid date
        // closes it and fills the field.
        dialog = pick(R.id.date2, 2023, 0, 5);
        assertEquals("End Date Should be later than Start Date", alert());
        assertTrue(dialog.isShowing());
        pick(R.id.date2, 2023, 0, 31);
        assertEquals("31/1/2023", text(R.id.date2));

        AccessToken.setCurrentAccessToken(null);
        click(R.id.browseButton);
        assertEquals("You have to login from previous page.", alert());

        signIn("other-token");
        click(R.id.browseButton);
        // The search runs off the main thread, so the alert is awaited before it is checked.
        await(() -> alert().equals("Your search returned 0 results."));
        assertEquals("Your search returned 0 results.", alert());
    }

    @Test
    public void browseStepAndSave() throws Exception {
        signIn("user-token");
        // The end day's posts are in the range, and the screen does not wait for a slow network.
        pick(R.id.date1, 2024, 2, 14);
        pick(R.id.date2, 2024, 2, 16);
        // With every response held for two seconds, the click still returns in under 1.5 seconds,
        // so the request does not block the main thread.
        GraphServer.delayMillis = 2000;
        long clicked = System.currentTimeMillis();
        click(R.id.browseButton);
        assertTrue(System.currentTimeMillis() - clicked < 1500);
        awaitPost();
        GraphServer.delayMillis = 0;
        assertEquals("Reading a good book", text(R.id.messagebox));
        assertEquals("2024-03-16\n10:20", text(R.id.datebox));
        // Posts appear newest first: the 16 March post has no picture, so save is hidden and the
        // bitmap is null, and with no newer post only the next arrow, imageView3, shows.
        assertFalse(shown(R.id.buttonSave));
        assertNull(((BitmapDrawable) ((ImageView) activity.findViewById(R.id.imageView2)).getDrawable()).getBitmap());
        assertFalse(shown(R.id.imageView4));
        assertTrue(shown(R.id.imageView3));

        click(R.id.imageView3);
        awaitPost();
        assertEquals("Sunset from the roof", text(R.id.messagebox));
        assertEquals("2024-03-14\n19:45", text(R.id.datebox));
        assertTrue(shown(R.id.buttonSave));
        // The older post has a picture, so save appears; as the last post it hides imageView3,
        // while imageView4 leads back.
        assertNotNull(((BitmapDrawable) ((ImageView) activity.findViewById(R.id.imageView2)).getDrawable()).getBitmap());
        assertTrue(shown(R.id.imageView4));
        assertFalse(shown(R.id.imageView3));

        // Without storage permission the download waits for the user's answer.
        int[] downloads = {0};
        // Each AsyncTask is counted and run on a thread of its own, so downloads can be counted
        // before and after permission.
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            downloads[0]++;
            new Thread(task).start();
        });
        click(R.id.buttonSave);
        // The save click asks for permission with request code 1 and starts no download; the
        // granted result for code 1 then starts exactly one.
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(0, downloads[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(1, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(1, downloads[0]);
        // The file name is img followed by the post's time as year, month, day, hour and minute:
        // 14 March 2024 at 19:45 gives img202403141945.jpg under DCIM/FacebookFeed.
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "FacebookFeed/img202403141945.jpg");
        await(() -> scan() != null);
        assertEquals("file://" + saved, scan().getDataString());
        assertTrue(saved.length() > 0);

        click(R.id.imageView4);
        awaitPost();
        assertEquals("Reading a good book", text(R.id.messagebox));
        assertFalse(shown(R.id.imageView4));
    }

    @Test
    public void signOutRevokesPermissions() throws Exception {
        signIn("signout-token");
        // The screen does not wait for the revoke on a slow network.
        GraphServer.delayMillis = 2000;
        long signedOut = System.currentTimeMillis();
        AccessToken.setCurrentAccessToken(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(System.currentTimeMillis() - signedOut < 1500);
        await(() -> GraphServer.requests.contains("DELETE /v16.0/me/permissions"));
        GraphServer.delayMillis = 0;
        assertTrue(GraphServer.requests.contains("DELETE /v16.0/me/permissions"));

        // Signed in again with the same token, the feed is requested, yet after half a second more
        // of main-thread work no message is shown.
        signIn("signout-token");
        pick(R.id.date1, 2024, 2, 1);
        pick(R.id.date2, 2024, 2, 31);
        click(R.id.browseButton);
        await(() -> GraphServer.requests.contains("GET /v16.0/me/feed"));
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", text(R.id.messagebox));
    }

    @Test
    public void activityResultsReachTheCallbackManager() {
        Intent[] received = new Intent[1];
        // The activity forwards its result to the callback manager, and the callback for code 4242
        // records the data and reports it handled by returning true.
        CallbackManagerImpl.registerStaticCallback(4242, (resultCode, data) -> (received[0] = data) != null);
        Intent data = new Intent("result");
        activity.onActivityResult(4242, Activity.RESULT_OK, data);
        assertEquals(data, received[0]);
    }
}
