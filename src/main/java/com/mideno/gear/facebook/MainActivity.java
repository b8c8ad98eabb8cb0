/*
 * Shows the main screen, whose browse button opens BrowseActivity, and keeps a static flag that is
 * true between onResume and onPause. Each resume also stores the current time in whole seconds and
 * the service's maximum counter value in the MyPrefsFile preferences.
 */
package com.mideno.gear.facebook;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class MainActivity extends AppCompatActivity {
    /**
     * Static, so it follows the last instance to resume or pause, and isActivityVisible reads it
     * without an instance.
     */
    private static boolean activityVisible = false;

    public static boolean isActivityVisible() {
        return activityVisible;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findViewById(R.id.browse).setOnClickListener(v -> startActivity(new Intent(this, BrowseActivity.class)));
    }

    @Override
    public void onResume() {
        super.onResume();
        activityVisible = true;
        // Opening the app restarts the watch service's count of requests.
        getSharedPreferences("MyPrefsFile", MODE_PRIVATE).edit()
                .putLong("startTime", System.currentTimeMillis() / 1000)
                .putInt("randomCounter", service.MAX_REQUEST_COUNTER_VALUE)
                .apply();
    }

    @Override
    public void onPause() {
        super.onPause();
        activityVisible = false;
    }
}
