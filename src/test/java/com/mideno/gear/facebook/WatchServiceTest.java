/*
 * Tests the watch service class `service` by connecting SAPeerAgent peers to it. setUp starts
 * StatServer and GraphServer and installs the package with the certificate from CERT as its only
 * signature. create() builds the service, connect() offers it a public key, and ask() sends a
 * request on HELLOACCESSORY_CHANNEL_ID and waits for a reply, which must come back on channel 139.
 * The tests share state through "MyPrefsFile" (canShowAds, randomCounter, startTime, photoHQ,
 * notifyFreePurchased, AppLock), through notifications 1, 10 and 11, and through the analytics
 * event list, which setUp clears. tearDown removes any billing grant.
 */
package com.mideno.gear.facebook;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Looper;

import com.android.billingclient.api.Purchase;
import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.samsung.android.sdk.accessory.SAPeerAgent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.cert.CertificateFactory;
import java.time.Duration;
import java.util.List;

import billing.BillingServiceClientImpl;
import servers.GraphServer;
import servers.StatServer;

@RunWith(host.HostRunner.class)
public class WatchServiceTest {
    /**
     * This is a relative path, so it resolves against the working directory, and the tests must
     * run from the module directory.
     */
    private static final Path CERT = Paths.get("src/main/assets/alexaDebugHttpsServerCert.crt");
    private static final String PICTURES = "https://graph.facebook.com/pictures/";
    private SharedPreferences prefs;
    private NotificationManager manager;
    private ShadowNotificationManager notifications;
    private FirebaseAnalytics analytics;

    @Before
    public void setUp() throws Exception {
        // This is the default settings file; statServerLocksTheAppAndSendsItsMessage points the
        // field at its own file after setUp.
        StatServer.settings = Paths.get("stubs/servers/stat.properties");
        StatServer.start();
        GraphServer.start();
        Application app = RuntimeEnvironment.getApplication();
        PackageManager pm = app.getPackageManager();
        PackageInfo info = pm.getPackageInfo(app.getPackageName(), 0);
        // The installed package's only signature is the certificate file, so the public key from
        // appKey() matches the app's signing key.
        info.signatures = new Signature[] {new Signature(Files.readAllBytes(CERT))};
        shadowOf(pm).installPackage(info);
        prefs = app.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        manager = app.getSystemService(NotificationManager.class);
        notifications = shadowOf(manager);
        analytics = FirebaseAnalytics.getInstance(app);
        // The events are cleared so that counts such as the two events expected in
        // requestsAreLoggedWhileInForeground start from zero.
        analytics.events.clear();
    }

    @After
    public void tearDown() {
        // The grant is static, so it is reset to null to keep later tests unpaid.
        BillingServiceClientImpl.grantForTest(null);
    }

    /**
     * This returns the encoded public key of the certificate in CERT, which is the key a valid
     * watch presents.
     */
    private static byte[] appKey() throws Exception {
        try (InputStream in = Files.newInputStream(CERT)) {
            return CertificateFactory.getInstance("X.509").generateCertificate(in).getPublicKey().getEncoded();
        }
    }

    /**
     * The token uses the SDK's application id and user "1". The remaining constructor arguments
     * are null.
     */
    private static void signIn() {
        AccessToken.setCurrentAccessToken(new AccessToken("watch-token", FacebookSdk.getApplicationId(), "1",
                null, null, null, null, null, null, null));
    }

    private static service create() {
        return Robolectric.buildService(service.class).create().get();
    }

    private static SAPeerAgent connect(service agent, byte[] key) {
        SAPeerAgent watch = new SAPeerAgent(key);
        watch.requestServiceConnection(agent);
        return watch;
    }

    private static String ask(SAPeerAgent watch, String text) throws InterruptedException {
        watch.send(service.HELLOACCESSORY_CHANNEL_ID, text);
        // The poll waits at most 20 seconds for the reply.
        SAPeerAgent.Message reply = watch.received.poll(20, SECONDS);
        assertEquals(139, reply.channelId);
        return reply.text;
    }

    private String title(int id) {
        Notification n = notifications.getNotification(id);
        // This returns null when no notification with that id has been posted.
        return n == null ? null : n.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
    }

    @Test
    public void watchConnectsOnlyWithTheAppCertificateKey() throws Exception {
        service agent = create();
        byte[] wrong = appKey();
        // Flipping the lowest bit of the last byte gives a key that differs from the real one in
        // exactly one bit.
        wrong[wrong.length - 1] ^= 1;
        assertFalse(connect(agent, wrong).isConnected());
        // After the refused connection the connection map must still be null, so a rejected peer
        // must not create it.
        assertNull(agent.mConnectionsMap);

        SAPeerAgent watch = connect(agent, appKey());
        assertTrue(watch.isConnected());
        assertEquals(1, agent.mConnectionsMap.size());
        // After the peer drops, the map must be empty but not null.
        watch.loseConnection(0);
        assertTrue(agent.mConnectionsMap.isEmpty());
    }

    @Test
    public void watchPagesThroughTheFeed() throws Exception {
        signIn();
        prefs.edit().putBoolean("canShowAds", true).commit();
        service agent = create();
        SAPeerAgent watch = connect(agent, appKey());

        String page0 = ask(watch, "0");
        // The reply is a space followed by exactly 12 records. Each record has four fields
        // separated by "|+" and ends with "|:", and its first field is never empty. For example,
        // "|+Alex is feeling awake.|+Coffee first|+|:" is the end of a record whose fourth field
        // is empty.
        assertTrue(page0, page0.matches(" ([^|]+\\|\\+[^|]*\\|\\+[^|]*\\|\\+[^|]*\\|:){12}"));
        // With photoHQ unset, the picture link points to the small image, forest_small.png.
        assertTrue(page0.contains("|+|+Woods again|+" + PICTURES + "forest_small.png|:"));
        assertTrue(page0.contains("|+Alex is feeling awake.|+Coffee first|+|:"));
        // Page 1 is answered with a lone space, which is the empty reply.
        assertEquals(" ", ask(watch, "1"));

        prefs.edit().putBoolean("photoHQ", true).commit();
        // The same page read again with photoHQ set must show the full-size image, forest.png.
        String hq = ask(watch, "0");
        assertTrue(hq.contains("|+Woods again|+" + PICTURES + "forest.png|:"));
        assertTrue(hq.contains("|+Concert tonight|+|:"));

        // On channel 139, "next" gets no reply within 500 ms and leaves the service in the
        // foreground, while "close" takes it out of the foreground.
        watch.send(139, "next");
        assertNull(watch.received.poll(500, MILLISECONDS));
        assertTrue(agent.foreground);
        watch.send(139, "close");
        assertFalse(agent.foreground);
    }

    @Test
    public void freeUseCountsDownThenAsksToOpenTheApp() throws Exception {
        signIn();
        service agent = create();
        SAPeerAgent watch = connect(agent, appKey());
        long now = System.currentTimeMillis() / 1000;

        // With canShowAds unset, the reply is a lone space. The counter is still used, and
        // notification 10 carries the warning title.
        assertEquals(" ", ask(watch, "0")); // canShowAds unset: no feed read
        assertEquals(4, prefs.getInt("randomCounter", -1));
        assertEquals("SocialFeedViewerWarning WARNING !", title(10));

        // The counter is at 0 and the start time is 7200 seconds (two hours) ago. The reply must
        // then be a single dated record asking the user to open the app, and the counter stays at
        // 0.
        prefs.edit().putInt("randomCounter", 0).putLong("startTime", now - 7200).commit();
        assertEquals(" 2020-01-01T00:00:00+0000|+|+Please open app on your phone|+|:", ask(watch, "0"));
        assertEquals(0, prefs.getInt("randomCounter", -1));

        // The start time is 60 seconds ago and ads are allowed, so the feed comes back and the
        // counter is expected at 2.
        prefs.edit().putLong("startTime", now - 60).putBoolean("canShowAds", true).commit();
        assertTrue(ask(watch, "0").contains("Woods again"));
        assertEquals(2, prefs.getInt("randomCounter", -1));

        // Without an access token, a request replaces the cancelled notification 10 with one
        // titled Initialize.
        AccessToken.setCurrentAccessToken(null);
        manager.cancelAll();
        ask(watch, "0");
        assertEquals("SocialFeedViewer Initialize !", title(10));
    }

    @Test
    public void statServerLocksTheAppAndSendsItsMessage() throws Exception {
        Path settings = Files.createTempFile("stat", ".properties");
        settings.toFile().deleteOnExit();
        // The settings give minVersion 2, a message and messageVersion 3. The test expects the
        // message in notification 11 and version 3 saved as AppMessageVersion.
        Files.writeString(settings, "minVersion=2\nmessage=Please update the app\nmessageVersion=3\n");
        StatServer.settings = settings;
        signIn();
        prefs.edit().putBoolean("canShowAds", true).commit();
        service agent = create();
        // The lock notification appears asynchronously, so the test polls up to 200 times at 50 ms
        // each, which is at most 10 seconds.
        for (int i = 0; i < 200 && title(11) == null; i++) Thread.sleep(50);

        assertEquals("INFORMATION !", title(11));
        Notification info = notifications.getNotification(11); // as NotificationBuilder was set
        assertEquals("Please update the app", info.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(R.drawable.ic_launcher, info.icon);
        assertEquals(Notification.PRIORITY_MAX, info.priority);
        assertEquals(Notification.CATEGORY_STATUS, info.category);
        assertEquals(-1, info.color);
        assertTrue(info.extras.getBoolean(Notification.EXTRA_COLORIZED));
        assertTrue((info.flags & Notification.FLAG_AUTO_CANCEL) != 0 && info.contentIntent != null);
        assertTrue(prefs.getBoolean("AppLock", false));
        assertEquals(3, prefs.getInt("AppMessageVersion", 0));
        // While AppLock is set, even a signed-in request with ads allowed gets only a lone space.
        assertEquals(" ", ask(connect(agent, appKey()), "0"));
    }

    @Test
    public void billingCheckEveryHalfHourSavesThePurchase() throws Exception {
        service agent = create();
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // Advancing 30 minutes and then 5 more seconds moves past the half-hour check, so the
        // check and its callbacks run.
        main.idleFor(Duration.ofMinutes(30));
        main.idleFor(Duration.ofSeconds(5));
        // The default of true makes this assert prove that false was actually written.
        assertFalse(prefs.getBoolean("notifyFreePurchased", true));
        assertEquals("false", analytics.userProperties.get("notifyFreePurchased"));

        // The grant is a purchase of the product notificationfree_socialfeedapp, which the next
        // half-hour check must find.
        BillingServiceClientImpl.grantForTest(new Purchase(1, List.of("notificationfree_socialfeedapp")));
        main.idleFor(Duration.ofMinutes(30));
        main.idleFor(Duration.ofSeconds(5));
        assertTrue(prefs.getBoolean("notifyFreePurchased", false));
        assertEquals("true", analytics.userProperties.get("notifyFreePurchased"));

        // After the purchase, a request with canShowAds unset and the counter at 0 still returns
        // the feed and leaves the counter at 0.
        signIn(); // paid: read without canShowAds and with the counter spent
        prefs.edit().putInt("randomCounter", 0).commit();
        assertTrue(ask(connect(agent, appKey()), "0").contains("Woods again"));
        assertEquals(0, prefs.getInt("randomCounter", -1));
    }

    @Test
    public void requestsAreLoggedWhileInForeground() throws Exception {
        service agent = create();
        // The service is expected to run in the foreground with notification id 1 as soon as it is
        // created.
        assertEquals(1, shadowOf(agent).getLastForegroundNotificationId());
        assertSame(agent, ((service.LocalBinder) agent.onBind(new Intent())).getService());

        SAPeerAgent watch = connect(agent, appKey());
        ask(watch, "0");
        ask(watch, "1");
        // Two requests must log exactly two events, and the second must be named
        // customEvent_Service.
        assertEquals(2, analytics.events.size());
        assertEquals("customEvent_Service", analytics.events.get(1).first);
    }
}
