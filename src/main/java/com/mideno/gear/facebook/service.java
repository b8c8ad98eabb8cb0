/*
 * Serves a phone's Facebook feed to a connected watch as a Samsung accessory provider. The watch
 * sends a page number over a socket. onReceive reloads settings from the MyPrefsFile preferences,
 * may fetch /me/feed through the Graph API, raises notifications or starts MainActivity to keep
 * the app running, and sends back that page's posts as one delimited string. onCreate runs the
 * service in the foreground on Android O and later, initialises the accessory framework, asks a
 * remote server for lock and message settings, and schedules a billing check every 30 minutes. The
 * billing check, the server query and onReceive share state through fields and preferences, so a
 * flag such as notifyFreePurchased reaches onReceive only after billingSetup has saved it.
 */
package com.mideno.gear.facebook;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Color;
import android.icu.text.SimpleDateFormat;
import android.icu.util.Calendar;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.util.Log;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.accessory.SA;
import com.samsung.android.sdk.accessory.SAAgent;
import com.samsung.android.sdk.accessory.SAAuthenticationToken;
import com.samsung.android.sdk.accessory.SAPeerAgent;
import com.samsung.android.sdk.accessory.SASocket;

import callback.CallbackResult;

import billing.BillingOutcome;
import billing.BillingServiceClient;
import billing.BillingServiceClientImpl;
import billing.BillingStateListener;
import billing.PurchaseHistoryListener;
import billing.PurchasesQueryListener;
import billing.PurchasesUpdateListener;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.text.ParseException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import notification.NotificationBuilder;

public class service extends SAAgent {
    /**
     * Used as the agent name passed to SAAgent, as the log tag, and as the title of the foreground
     * notification.
     */
    public static final String TAG = "FacebookForGear";
    /**
     * onServiceConnectionResponse stores a socket only when the framework reports this result
     * code.
     */
    public static final int SERVICE_CONNECTION_RESULT_OK = 0;
    /**
     * Maps connection ids to live sockets. It is created lazily in onServiceConnectionResponse, so
     * it is null until the first accepted connection. Entries are removed when a connection is
     * lost.
     */
    HashMap<Integer, HelloAccessoryProviderConnection> mConnectionsMap;
    /**
     * The last connection id handed out. Because it is pre-incremented, the first connection gets
     * id 1.
     */
    private int mLastConnectionId = 0;
    /**
     * The channel on which replies are sent back to the watch.
     */
    public static final int HELLOACCESSORY_CHANNEL_ID = 139;
    /**
     * The page requested by the watch. Each page is 15 posts: it sets the start index when the
     * reply is built and the limit of the Graph request.
     */
    private Integer page = 0;
    /**
     * Set true after the first request that has a token, so the foreground warning is tried only
     * once. It is cleared again when the watch sends "close".
     */
    public boolean foreground = false;
    public int adclicked = 0;
    /**
     * Requests left before the user is asked to open the app. It is loaded from and saved to the
     * "randomCounter" preference on each message.
     */
    private int currentRemainingRequestCounter = 5;
    /**
     * The last array of posts from Graph. It is kept across messages and replaced only when a
     * response contains a data array.
     */
    private JSONArray facebookresult;
    /**
     * The reply being built. It is reset to a single space at the start of each numeric request.
     */
    private String facebookresultmsg;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Chooses between the full_picture and picture fields, both when requesting the feed and when
     * formatting the reply.
     */
    private Boolean photoHQ = false;
    public static final int MAX_REQUEST_COUNTER_VALUE = 5;
    /**
     * Compared against tsLong, which counts seconds, so 3600 here means one hour.
     */
    public static final int ONE_HOUR_IN_MILLISECONDS = 3600;
    public Handler serviceHandler;
    /**
     * Returned from onBind, so clients bound in the same process can reach this instance through
     * LocalBinder.getService.
     */
    private final IBinder mBinder = new LocalBinder();
    /**
     * While false, which is the default, an incoming connection is authenticated before it is
     * accepted.
     */
    public Boolean isAuthentication = false;
    /**
     * The application context, set in onCreate. It is used for PendingIntents, notification
     * builders and the certificate lookup, and is null before onCreate.
     */
    public Context mContext = null;

    FacebookCallback<CallbackResult> facebookCallback = new FacebookCallback<CallbackResult>() {
        @Override
        public void onCancel() {}

        @Override
        public void onError(FacebookException error) {}

        @Override
        public void onSuccess(CallbackResult result) {}
    };

    // query stats variables
    private Boolean AppLock = false;
    private String AppMessage = "";
    private Integer AppMessageVersion = 0;
    /**
     * The message version the user chose not to see again. checkLockAndMessage notifies only when
     * AppMessageVersion is greater than this.
     */
    private Integer dontShowVersion = 0;
    /**
     * Set by billingSetup and persisted after a delay. When true, onReceive fetches the feed
     * without counting requests and skips the keep-alive prompts.
     */
    private Boolean notifyFreePurchased = false;
    /**
     * Read only from preferences here. For users without the purchase it decides whether the feed
     * is fetched at all.
     */
    private Boolean canShowAds = false;

    /**
     * Passing the socket class lets the accessory framework create a
     * HelloAccessoryProviderConnection for each accepted connection.
     */
    public service() {
        super(TAG, HelloAccessoryProviderConnection.class);
    }

    public class LocalBinder extends Binder {
        public service getService() {
            return service.this;
        }
    }

    /**
     * One instance per watch connection. It receives text requests and writes each reply back on
     * the same socket.
     */
    public class HelloAccessoryProviderConnection extends SASocket {
        /**
         * Assigned in onServiceConnectionResponse and used as this socket's key in
         * mConnectionsMap.
         */
        private int mConnectionId;
        public HelloAccessoryProviderConnection() {
            super(HelloAccessoryProviderConnection.class.getName());
        }

        @Override
        public void onError(int channelId, String errorString, int error) {
            // error occurred
        }

        @Override
        public void onReceive(int channel, byte[] data) {

            // App Lock and Message part
            SharedPreferences sharedpreferences = getApplicationContext().getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
            AppLock = sharedpreferences.getBoolean("AppLock", false);
            AppMessage = sharedpreferences.getString("AppMessage", "");
            AppMessageVersion = sharedpreferences.getInt("AppMessageVersion", 0);
            dontShowVersion = sharedpreferences.getInt("dontShowVersion", 0);
            notifyFreePurchased = sharedpreferences.getBoolean("notifyFreePurchased", false);
            canShowAds = sharedpreferences.getBoolean("canShowAds", false);

            // The payload is decoded with the platform default charset. "close" and numeric page
            // strings are the only inputs that lead to any action.
            String t = new String(data);
            if (t.equals("close")) {
                // OnDestroy of watch, watch notify message to phone
                // Set foreground to false to allow warning message to pop up on watch
                foreground=false;
            } else {
                // Normal application flow
                try {
                    // For example, "2" sets page to 2, so posts 30 to 44 are formatted. Any
                    // non-numeric text returns here with no reply.
                    page = Integer.parseInt(t);
                } catch (NumberFormatException nfe) {
                    return;
                }

                sharedpreferences.getString("fbmsg", "");
                adclicked = sharedpreferences.getInt("adclicked", 0);


                // Read Photo definition from sharedpreferences
                photoHQ = sharedpreferences.getBoolean("photoHQ", false);

                NotificationBuilder notificationBuilder;
                NotificationManager notificationManager;

                // This single space becomes the first character of every numeric-request reply,
                // ahead of the first record.
                facebookresultmsg = " ";

                // Brands that get the warning notification on Android 7 to 9
                String[] arr = "xiaomi,oppo,vivo,letv,honor,huawei".split(",");
                List<String> brandlist = Arrays.asList(arr);
                // Build.BRAND is lowercased so the check against the lowercase brand list ignores
                // case.
                String BrandName = Build.BRAND.toLowerCase();

                // Random Counter to warn user about app kill
                Long tsLong = System.currentTimeMillis()/1000;
                currentRemainingRequestCounter = sharedpreferences.getInt("randomCounter", MAX_REQUEST_COUNTER_VALUE);
                // When no start time is stored, the default is one hour before now. Then tsLong -
                // startTime is exactly 3600, which is not less than 3600, so an exhausted counter
                // leads to the "open app" reply rather than a reset.
                Long startTime = sharedpreferences.getLong("startTime", (tsLong - ONE_HOUR_IN_MILLISECONDS));

                // Reported to analytics. It becomes false only when the placeholder reply replaces
                // the feed.
                Boolean serviceConnected = true;
                // Try to bring app to foreground
                if ((AccessToken.getCurrentAccessToken() != null) && (!foreground) && (!notifyFreePurchased)) {
                    foreground=true;
                    // Targets Android 10 and later, or Android 7 to 9 on one of the listed brands.
                    if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) || ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)&&(brandlist.contains(BrandName)))) {
                        String channelId = "10";
                        Intent nIntent = new Intent(mContext, MainActivity.class);
                        PendingIntent intent = PendingIntent.getActivity(mContext, 0, nIntent, PendingIntent.FLAG_IMMUTABLE);

                        // All three keep-alive notifications share id 10 and channel "10". The
                        // scan of active notifications below keeps only one of them on screen at a
                        // time.
                        int notificationId = 10;
                        notificationBuilder = new NotificationBuilder(mContext, channelId);
                        notificationBuilder.notification.icon = R.drawable.ic_launcher;
                        notificationBuilder.setContentTitle("SocialFeedViewerWarning WARNING !");
                        notificationBuilder.setContentText("Please click this notification and open app when you see this. Otherwise service may be unstable.");
                        notificationBuilder.priority = Notification.PRIORITY_MAX;
                        notificationBuilder.category = Notification.CATEGORY_STATUS;
                        notificationBuilder.colorized = true;
                        notificationBuilder.colorizedSet = true;
                        notificationBuilder.color = Color.WHITE;
                        notificationBuilder.setFlag(Notification.FLAG_AUTO_CANCEL, true);
                        notificationBuilder.setLargeIcon(null);
                        notificationBuilder.setContentIntent(intent);
                        notificationManager = getSystemService(NotificationManager.class);
                        StatusBarNotification[] notifications = notificationManager.getActiveNotifications();
                        boolean active = false;
                        for(StatusBarNotification notification : notifications) {
                            if(notification.getId() == notificationId) {
                                active = true;
                                break;
                            }
                        }
                        if(!active) {
                            // Set notification priority for Android OREO and above
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                int importance = NotificationManager.IMPORTANCE_HIGH;
                                NotificationChannel mNotificationChannel = new NotificationChannel(channelId, "SocialFeedViewerWarning", importance);
                                mNotificationChannel.setDescription("SocialFeedViewer Warning");
                                notificationManager.createNotificationChannel(mNotificationChannel);
                            }
                            // The prompt is not posted while MainActivity is visible, because the
                            // user is already in the app.
                            if (!MainActivity.isActivityVisible()) {
                                notificationManager.notify(notificationId, notificationBuilder.build());
                            }
                        }
                    }
                }
                // App Not Initialized
                if (AccessToken.getCurrentAccessToken() == null) {
                    // Pop up to bring in attention to the app
                    if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                            &&
                            ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                                    ||
                                    ((brandlist.contains(BrandName))
                                    )
                            )
                    ) {
                        // Same id and channel as the warning, but the text asks the user to
                        // configure the app, since there is no Facebook token yet.
                        String channelId = "10";
                        Intent nIntent = new Intent(mContext, MainActivity.class);
                        PendingIntent intent = PendingIntent.getActivity(mContext, 0, nIntent, PendingIntent.FLAG_IMMUTABLE);
                        // notification builder
                        int notificationId = 10;
                        notificationBuilder = new NotificationBuilder(mContext, channelId);
                        notificationBuilder.notification.icon = R.drawable.ic_launcher;
                        notificationBuilder.setContentTitle("SocialFeedViewer Initialize !");
                        notificationBuilder.setContentText("Please click this notification and configure the app.");
                        notificationBuilder.priority = Notification.PRIORITY_MAX;
                        notificationBuilder.category = Notification.CATEGORY_STATUS;
                        notificationBuilder.colorized = true;
                        notificationBuilder.colorizedSet = true;
                        notificationBuilder.color = Color.WHITE;
                        notificationBuilder.setFlag(Notification.FLAG_AUTO_CANCEL, true);
                        notificationBuilder.setContentIntent(intent);
                        notificationManager = getSystemService(NotificationManager.class);
                        StatusBarNotification[] notifications = notificationManager.getActiveNotifications();
                        boolean active = false;
                        for(StatusBarNotification notification : notifications) {
                            if(notification.getId() == notificationId) {
                                active = true;
                                break;
                            }
                        }
                        if(!active) {
                            // Set notification priority for Android OREO and above
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                int importance = NotificationManager.IMPORTANCE_HIGH;
                                NotificationChannel mNotificationChannel = new NotificationChannel(channelId, "SocialFeedViewerWarning", importance);
                                mNotificationChannel.setDescription("SocialFeedViewer Warning");
                                notificationManager.createNotificationChannel(mNotificationChannel);
                            }
                            if (!MainActivity.isActivityVisible()) {
                                notificationManager.notify(notificationId, notificationBuilder.build());
                            }
                        }
                    }
                    // Below Android 10 bring Main Activity to foreground
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                        // Below Android 10 the activity is started directly. A service context
                        // requires FLAG_ACTIVITY_NEW_TASK, and SINGLE_TOP reuses an activity
                        // already on top.
                        Intent newIntent = new Intent(getApplicationContext(), MainActivity.class);
                        newIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        newIntent.addFlags (Intent.FLAG_ACTIVITY_NEW_TASK);
                        if (!MainActivity.isActivityVisible()) {
                            startActivity(newIntent);
                        }
                    }
                } else {                        // Token is not null
                    // The same device test as the foreground warning decides between request
                    // counting here and a plain activity launch in the else branch.
                    if (
                            ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) ||
                                ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) && (brandlist.contains(BrandName)))
                            )
                    ) {
                        // Purchasers skip the counter, the warning and the saved counter below.
                        if(notifyFreePurchased) {
                            // If paid, get facebookresult without any check
                            getFacebookResult();
                        } else {
                            // The counter has reached zero, so elapsed time decides whether more
                            // requests are granted.
                            if(currentRemainingRequestCounter <= 0) {
                                // Allow requests while less than one hour passed since startTime
                                if (tsLong - startTime < ONE_HOUR_IN_MILLISECONDS) {
                                    // Within an hour of startTime, two more requests are granted.
                                    // For example, with startTime 1000 seconds ago, 1000 < 3600
                                    // and the counter becomes 2.
                                    currentRemainingRequestCounter = 2;
                                    if (canShowAds) {
                                        getFacebookResult();
                                    }

                                } else {
                                    // Outside that hour, the reply is only the placeholder below
                                    // and the feed is not fetched.
                                    currentRemainingRequestCounter = 0;
                                    serviceConnected = false;
                                    // The placeholder uses the same field layout as a post:
                                    // time|+story|+message|+picture|:. The story and picture
                                    // fields are empty, and the message asks the user to open the
                                    // app.
                                    facebookresultmsg = facebookresultmsg + "2020-01-01T00:00:00+0000|+" + "|+Please open app on your phone|+|:";
                                }
                            } else {
                                // Only requests made while MainActivity is hidden are counted.
                                // Starting from 5, five hidden requests bring the counter to 0.
                                if(!MainActivity.isActivityVisible()) {
                                    currentRemainingRequestCounter--;
                                }
                                if (canShowAds) {
                                    getFacebookResult();
                                }
                            }

                            // Warn user about app kill from background
                            if(currentRemainingRequestCounter < MAX_REQUEST_COUNTER_VALUE) {
                                String channelId = "10";
                                Intent nIntent = new Intent(mContext, MainActivity.class);
                                PendingIntent intent = PendingIntent.getActivity(mContext, 0, nIntent, PendingIntent.FLAG_IMMUTABLE);

                                // notification builder
                                int notificationId = 10;
                                notificationBuilder = new NotificationBuilder(mContext, channelId);
                                notificationBuilder.notification.icon = R.drawable.ic_launcher;
                                notificationBuilder.setContentTitle("SocialFeedViewerWarning WARNING !");
                                notificationBuilder.setContentText("Please click this notification and open app when you see this. Otherwise service may be unstable.");
                                notificationBuilder.priority = Notification.PRIORITY_HIGH;
                                notificationBuilder.category = Notification.CATEGORY_STATUS;
                                notificationBuilder.colorized = true;
                                notificationBuilder.colorizedSet = true;
                                notificationBuilder.color = Color.WHITE;
                                notificationBuilder.setFlag(Notification.FLAG_AUTO_CANCEL, true);
                                notificationBuilder.setContentIntent(intent);
                                notificationManager = getSystemService(NotificationManager.class);
                                StatusBarNotification[] notifications = notificationManager.getActiveNotifications();
                                boolean active = false;
                                for (StatusBarNotification notification : notifications) {
                                    if (notification.getId() == notificationId) {
                                        active = true;
                                        break;
                                    }
                                }
                                if (!active) {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                        int importance = NotificationManager.IMPORTANCE_HIGH;
                                        NotificationChannel mNotificationChannel = new NotificationChannel(channelId, "SocialFeedViewerWarning", importance);
                                        mNotificationChannel.setDescription("SocialFeedViewer Warning");
                                        notificationManager.createNotificationChannel(mNotificationChannel);
                                    }
                                    if (!MainActivity.isActivityVisible()) {
                                        notificationManager.notify(notificationId, notificationBuilder.build());
                                    }
                                }
                            }

                            // Save Random Counter to sharedpreferences
                            SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences("MyPrefsFile", MODE_PRIVATE).edit();
                            editor.putInt("randomCounter", currentRemainingRequestCounter);
                            editor.apply();

                            // Try to bring app to foreground
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                                Intent newIntent = new Intent(getApplicationContext(), MainActivity.class);
                                newIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                newIntent.addFlags (Intent.FLAG_ACTIVITY_NEW_TASK);
                                if (!MainActivity.isActivityVisible()) {
                                    startActivity(newIntent);
                                }
                            }
                        }
                    } else {
                        // Otherwise bring Main Activity to foreground
                        Intent newIntent = new Intent(getApplicationContext(), MainActivity.class);
                        newIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        newIntent.addFlags (Intent.FLAG_ACTIVITY_NEW_TASK);
                        if (!MainActivity.isActivityVisible() && (!notifyFreePurchased)) {
                            startActivity(newIntent);
                        }
                        // Purchasers always fetch. Other users fetch only when canShowAds is set.
                        if(notifyFreePurchased || canShowAds) {
                            getFacebookResult();
                        }
                    }
                }

                // Log Custom Parameters
                Bundle props = new Bundle();
                props.putInt("counter", currentRemainingRequestCounter);
                props.putLong("time", tsLong - startTime);
                props.putBoolean("activityUP", MainActivity.isActivityVisible());
                props.putBoolean("tokenNull", (AccessToken.getCurrentAccessToken() == null));
                props.putBoolean("serviceOK", serviceConnected);
                mFirebaseAnalytics.logEvent("customEvent_Service", props);

                // Each post becomes four fields, time|+story|+message|+picture|:. Missing or null
                // values become empty fields, so the field count per record stays fixed.
                if (facebookresult != null) {
                    // p starts at the first post of the requested page
                    for (int p = page * 15; p < facebookresult.length(); p++) {
                        try {
                            JSONObject jResult = facebookresult.getJSONObject(p);
                            if (!jResult.has("created_time") || jResult.isNull("created_time")) {
                                facebookresultmsg = facebookresultmsg + "|+";
                            } else {
                                // The offset in the Graph timestamp fixes the instant when
                                // parsing. new_sdf then formats it with the default time zone, so
                                // the watch receives local time in the same pattern, with the
                                // device's own offset.
                                String date_format = "yyyy-MM-dd'T'HH:mm:ssX";
                                SimpleDateFormat sdf = new SimpleDateFormat(date_format);
                                sdf.setTimeZone(Calendar.getInstance().getTimeZone());
                                SimpleDateFormat new_sdf = new SimpleDateFormat(date_format);
                                facebookresultmsg = facebookresultmsg + new_sdf.format(sdf.parse(jResult.getString("created_time"))) + "|+";
                            }
                            if ((!jResult.has("story") || jResult.isNull("story"))) {
                                facebookresultmsg = facebookresultmsg + "|+";
                            } else {
                                facebookresultmsg = facebookresultmsg + jResult.getString("story") + "|+";
                            }
                            if ((!jResult.has("message") || jResult.isNull("message"))) {
                                facebookresultmsg = facebookresultmsg + "|+";
                            } else {
                                facebookresultmsg = facebookresultmsg + jResult.getString("message") + "|+";
                            }
                            // This choice must match the field requested in getFacebookResult;
                            // otherwise the picture field comes back empty.
                            if (photoHQ) {
                                if ((!jResult.has("full_picture") || jResult.isNull("full_picture"))) {
                                    facebookresultmsg = facebookresultmsg + "|:";
                                } else {
                                    facebookresultmsg = facebookresultmsg + jResult.getString("full_picture") + "|:";
                                }
                            } else {
                                if ((!jResult.has("picture") || jResult.isNull("picture"))) {
                                    facebookresultmsg = facebookresultmsg + "|:";
                                } else {
                                    facebookresultmsg = facebookresultmsg + jResult.getString("picture") + "|:";
                                }
                            }

                        } catch (JSONException | ParseException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // The reply is copied to a final local so the sending thread can capture it.
                final String message = facebookresultmsg;
                Log.d(TAG, t + " " + message);

                // The socket finds itself by id. After onServiceConnectionLost has removed it, the
                // lookup returns null and no reply is sent.
                HelloAccessoryProviderConnection uHandler = mConnectionsMap.get(mConnectionId);
                if (uHandler == null) {
                    return;
                }

                // The send runs on its own thread. An IOException there is only logged, and the
                // watch gets no reply.
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            uHandler.send(HELLOACCESSORY_CHANNEL_ID, message.getBytes());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                });
                thread.start();
            }
        }

        @Override
        public void onServiceConnectionLost(int reason) {
            // The map is created only when the first connection succeeds, so it may still be null
            // here.
            if (mConnectionsMap != null) {
                mConnectionsMap.remove(this.mConnectionId);
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must be set before anything that uses mContext, such as notification builders and
        // certificate checks.
        mContext = getApplicationContext();

        // query stats from server
        SharedPreferences sharedpreferences = getApplicationContext().getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
        AppLock = sharedpreferences.getBoolean("AppLock", false);
        AppMessage = sharedpreferences.getString("AppMessage", "");
        AppMessageVersion = sharedpreferences.getInt("AppMessageVersion", 0);
        dontShowVersion = sharedpreferences.getInt("dontShowVersion", 0);
        // Returns at once. The server request runs on its own thread and later updates fields and
        // preferences.
        queryStat();

        // reset ads_counter on app creation
        SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences("MyPrefsFile", MODE_PRIVATE).edit();
        // The ad click counter starts from zero on each service creation, both in preferences and
        // in the field.
        editor.putInt("adclicked", 0);
        editor.apply();
        adclicked = 0;

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // On Android O and later the service runs in the foreground, with notification id 1 on a
        // low-importance channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(
                    Context.NOTIFICATION_SERVICE);
            NotificationChannel mChannel = new NotificationChannel("sample_channel_01",
                    "Accessory_SDK_Sample", NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(mChannel);
            Notification notification = new Notification.Builder(getBaseContext(),
                    "sample_channel_01").setContentTitle(TAG)
                    .setContentText("").setChannelId("sample_channel_01")
                    .build();
            startForeground(1, notification);
        }

        SA mAccessory = new SA();
        try {
            // On a device without the accessory framework the service keeps running. Any other
            // initialisation failure stops it.
            mAccessory.initialize(this);
        } catch (SsdkUnsupportedException e) {
            // accessory framework not supported on this device

        } catch (Exception e1) {
            e1.printStackTrace();

            // your application can not use service framework
            // stop the service if framework initialization fails
            stopSelf();
        }

        // BILLING
        final Handler billinghandler = new Handler();
        billinghandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                // query billing library every 30 minutes
                billingSetup();

                billinghandler.postDelayed(this, 1000 * 60 * 30);
            }
        }, 1000 * 60 * 30);
    }

    @Override
    public void onFindPeerAgentsResponse(SAPeerAgent[] peerAgents, int result) {

    }

    /**
     * For the certificate type, the token key must equal the encoded public key of this app's
     * signing certificate, byte for byte and with the same length. Keys of equal length that
     * differ in one byte are not accepted. No other outcome accepts the connection.
     */
    @Override
    public void onAuthenticationResponse(SAPeerAgent peerAgent, SAAuthenticationToken authToken, int error) {
        // 1548: certificate based authentication
        if(authToken.getAuthenticationType() == 1548) {
            byte[] appcertificate = getApplicationCertificate(mContext);
            if (authToken.getKey() != null && authToken.getKey().length == appcertificate.length) {
                boolean result = true;
                for (int i =0; i< authToken.getKey().length; i++) {
                    if (authToken.getKey()[i] != appcertificate[i]) {
                        result = false;
                    }
                }
                if (result) {
                    acceptServiceConnectionRequest(peerAgent);
                }
            }
        } else {
            authToken.getAuthenticationType();
        }
    }

    @Override
    public void onServiceConnectionRequested(SAPeerAgent peerAgent) {
        // While isAuthentication is false, acceptance waits for onAuthenticationResponse.
        // Otherwise the connection is accepted at once.
        if (Boolean.FALSE.equals(isAuthentication)) {
            authenticatePeerAgent(peerAgent);
        } else {
            acceptServiceConnectionRequest(peerAgent);
        }
    }

    @Override
    public void onServiceConnectionResponse(SAPeerAgent peerAgent, SASocket socket, int result) {
        // Only a successful connection with a socket is stored. The cast holds because the
        // constructor registered HelloAccessoryProviderConnection as the socket class.
        if (result == SERVICE_CONNECTION_RESULT_OK && socket != null) {
            HelloAccessoryProviderConnection uHandler = (HelloAccessoryProviderConnection) socket;
            if (mConnectionsMap == null) {
                mConnectionsMap = new HashMap<Integer, HelloAccessoryProviderConnection>();
            }
            // Ids only grow, so a reconnecting watch gets a new id and a new map entry.
            uHandler.mConnectionId = ++mLastConnectionId;
            mConnectionsMap.put(uHandler.mConnectionId, uHandler);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Does nothing while AppLock is set. Otherwise it requests /me/feed with the current token and
     * blocks until the request finishes, so onReceive formats the reply afterwards.
     */
    private void getFacebookResult() {
        // skip while the app is locked by the server
        if (!AppLock) {
            Bundle parameters = new Bundle();
            // One request returns every page up to the current one. Page 0 asks for 15 posts, and
            // page 3 asks for 60.
            parameters.putInt("limit", 15 + (15 * page));
            if (photoHQ) {
                parameters.putString("fields", "id,message,story,full_picture,created_time");
            } else {
                parameters.putString("fields", "id,message,story,picture,created_time");
            }
            parameters.putBoolean("summary", true);

            GraphRequest.Callback callback = new GraphRequest.Callback() {
                @Override
                public void onCompleted(GraphResponse response) {
                    // A missing response, missing JSON or a missing data array leaves the previous
                    // facebookresult in place, so the reply may repeat older posts.
                    if (response != null) {
                        JSONObject joResponse = response.getJSONObject();
                        if (joResponse != null) {
                            try {
                                JSONArray data = joResponse.getJSONArray("data");
                                if (data != null) {
                                    facebookresult = data;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            };

            final GraphRequest request;
            request = new GraphRequest(
                    AccessToken.getCurrentAccessToken(),
                    "/me/feed",
                    null,
                    HttpMethod.GET,
                    callback);
            request.setParameters(parameters);

            // executeAndWait runs on a worker thread, and join makes the whole call synchronous
            // for the caller. An interrupt only logs and returns early.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    request.executeAndWait();
                }
            });
            thread.start();
            try {
                thread.join();
            } catch (InterruptedException e) {
                // Handle exception
                e.printStackTrace();
            }
        }
    }

    /**
     * Accepts text that parses as either a JSON object or a JSON array, tried in that order.
     * Anything else returns false.
     */
    public boolean isJson(String Json) {
        try {
            new JSONObject(Json);
        } catch (org.json.JSONException ex1) {
            try {
                new JSONArray(Json);
            } catch (org.json.JSONException ex2) {
                return false;
            }
        }
        return true;
    }

    // report app version to the server and apply its lock and message settings
    private void queryStat() {
        // Runs on a background thread because it does network I/O, then writes fields and
        // preferences that onReceive reloads later.
        new Thread(new Runnable(){
            @Override
            public void run() {
                Context mContext = getApplicationContext();
                String packageName = mContext.getPackageName();
                int appVersion = 0;
                try {
                    // If the package lookup fails, appVersion stays 0 and is still sent.
                    PackageInfo pInfo = getApplicationContext().getPackageManager().getPackageInfo(getPackageName(), 0);
                    appVersion = pInfo.versionCode;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

                // Accepts only the single configured host name, compared exactly. Any other name
                // fails the TLS handshake.
                HostnameVerifier hostnameVerifier = new HostnameVerifier() {
                    @Override
                    public boolean verify(String hostname, SSLSession session) {
                        boolean isAllowed = false;
                        if (hostname.equals("api.service.example")) {
                            isAllowed = true;
                        }
                        return isAllowed;
                    }
                };

                InputStream streamIn = null;
                HttpsURLConnection client = null;
                try {
                    // The context from buildSslContext trusts only the bundled certificate. If it
                    // is null, the call on the next lines throws and the catch below logs it.
                    SSLContext sslContext = buildSslContext(getApplicationContext());
                    URL urlToRequest = new URL("https://api.service.example:8443/queryStat");
                    client = (HttpsURLConnection) urlToRequest.openConnection();
                    client.setSSLSocketFactory(sslContext.getSocketFactory());
                    client.setHostnameVerifier(hostnameVerifier);
                    client.setRequestMethod("POST");
                    client.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                    client.setUseCaches(false);
                    client.setDoInput(true);
                    client.setDoOutput(true);

                    JSONObject postJSONObject = new JSONObject();
                    postJSONObject.put("appVersion", appVersion);
                    postJSONObject.put("packageName", packageName);

                    // The body is a small JSON object with appVersion and packageName, encoded
                    // with the platform default charset.
                    byte[] outputInBytes = postJSONObject.toString().getBytes();
                    OutputStream os = client.getOutputStream();
                    os.write(outputInBytes);
                    os.flush();
                    os.close();

                    // When the server answers with an error status, the body is read and
                    // discarded, and no settings change.
                    if (client.getErrorStream() != null) {
                        streamIn = client.getErrorStream();
                        BufferedReader reader = new BufferedReader(new InputStreamReader(streamIn));
                        StringBuffer buffer = new StringBuffer();
                        for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                            // Lines are joined with '\r'. JSON parsing treats it as whitespace, so
                            // the body still parses.
                            buffer.append(line).append('\r');
                        }
                        reader.close();
                        streamIn.close();
                    } else {
                        streamIn = client.getInputStream();
                        BufferedReader reader = new BufferedReader(new InputStreamReader(streamIn));
                        StringBuffer buffer = new StringBuffer();
                        for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                            buffer.append(line).append('\r');
                        }
                        reader.close();
                        streamIn.close();

                        // update parameters
                        if (isJson(buffer.toString())) {
                            JSONObject jsonObject = null;
                            Log.d(TAG, buffer.toString());
                            jsonObject = new JSONObject(buffer.toString());
                            SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences("MyPrefsFile", MODE_PRIVATE).edit();
                            if (jsonObject.has("lock")) {
                                AppLock = jsonObject.getBoolean("lock");
                                editor.putBoolean("AppLock", AppLock);
                            }
                            if (jsonObject.has("message")) {
                                AppMessage = jsonObject.getString("message");
                                editor.putString("AppMessage", AppMessage);
                            }
                            if (jsonObject.has("messageVersion")) {
                                AppMessageVersion = jsonObject.getInt("messageVersion");
                                editor.putInt("AppMessageVersion", AppMessageVersion);
                            }
                            editor.apply();
                            // Runs on this background thread once the new values are applied and
                            // saved.
                            checkLockAndMessage();
                        }
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                } finally {
                    // Both clean-up calls catch Throwable, because a failure before the stream or
                    // connection was opened leaves them null.
                    try {
                        streamIn.close();
                    } catch (Throwable ignore) {}
                    try {
                        client.disconnect();
                    } catch (Throwable ignore) {}
                }
            }
        }).start();
    }

    /**
     * Loads one X.509 certificate from the app's assets into a fresh key store and builds a TLS
     * context that trusts only that certificate. Returns null if any listed step fails.
     */
    private static SSLContext buildSslContext(Context context) {
        SSLContext sslContext = null;
        try {
            final CertificateFactory cf = CertificateFactory.getInstance("X.509");
            InputStream in = context.getResources().getAssets().open("alexaDebugHttpsServerCert.crt");
            final InputStream caInput = new BufferedInputStream(in);
            final Certificate ca;
            try {
                ca = cf.generateCertificate(caInput);
            } finally {
                caInput.close();
            }

            // Create a KeyStore containing our trusted CAs
            final String keyStoreType = KeyStore.getDefaultType();
            final KeyStore keyStore = KeyStore.getInstance(keyStoreType);
            // Loading with null arguments initialises an empty key store, which must happen before
            // an entry can be added.
            keyStore.load(null, null);
            keyStore.setCertificateEntry("ca", ca);

            // Create a TrustManager that trusts the CAs in our KeyStore
            final String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            final TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
            tmf.init(keyStore);

            // Create an SSLContext that uses our TrustManager
            sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, tmf.getTrustManagers(), null);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sslContext;
    }

    /**
     * Returns the encoded public key from the app's first signing certificate. It returns null for
     * a null context, missing package info or a lookup or certificate failure.
     */
    private static byte[] getApplicationCertificate(Context context) {
        byte[] key = null;
        if (context == null) {
            return key;
        }
        String packageName = context.getPackageName();
        Signature[] array = null;
        try {
            // get PackageManager
            final PackageManager pm = context.getPackageManager();
            // get PackageInfo of the source application
            final PackageInfo pkgInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);

            if (pkgInfo == null) {
                return key;
            }

            array = pkgInfo.signatures;

            if (array != null) {
                // parse DER type with CertificateFactory

                final CertificateFactory cf = CertificateFactory.getInstance("X.509");
                // Only the first signature is used, even when the package reports several.
                final InputStream derInput = new ByteArrayInputStream(array[0].toByteArray()); // get Input Stream of the certificate
                final Certificate cert = cf.generateCertificate(derInput);

                key = cert.getPublicKey().getEncoded();
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (CertificateException e) {
            e.printStackTrace();
        }
        return key;
    }

    /**
     * Shows the server message as notification 11 when it is non-empty and newer than the version
     * the user dismissed. Nothing is shown below Android O.
     */
    public void checkLockAndMessage() {
        // For example, AppMessageVersion 3 with dontShowVersion 2 shows the message, while equal
        // versions do not.
        if((AppMessage.length() > 0) && (AppMessageVersion > dontShowVersion)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationManager nManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                NotificationChannel channel = new NotificationChannel(
                        "sample_channel_02",
                        "sample_channel_02", NotificationManager.IMPORTANCE_LOW);
                nManager.createNotificationChannel(channel);
                Intent nIntent = new Intent(getApplicationContext(), MainActivity.class);
                PendingIntent intent = PendingIntent.getActivity(getApplicationContext(), 0, nIntent, PendingIntent.FLAG_IMMUTABLE);
                String channelId = "11";
                NotificationBuilder builder = new NotificationBuilder(getApplicationContext(), channelId);
                builder.notification.icon = R.drawable.ic_launcher;
                builder.setContentTitle("INFORMATION !");
                builder.setContentText(AppMessage);
                builder.priority = Notification.PRIORITY_MAX;
                builder.category = Notification.CATEGORY_STATUS;
                builder.colorized = true;
                builder.colorizedSet = true;
                builder.color = Color.WHITE;
                builder.setFlag(Notification.FLAG_AUTO_CANCEL, true);
                builder.setLargeIcon(null);
                builder.setContentIntent(intent);

                // check if notification is currently displayed or not
                int notificationId = 11;
                boolean notificationActive = false;
                NotificationManager barNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                StatusBarNotification[] notifications = barNotificationManager.getActiveNotifications();

                for (StatusBarNotification notification : notifications) {
                    if (notification.getId() == notificationId) {
                        notificationActive = true;
                        break;
                    }
                }

                // if notification was already active then do not create it
                if (notificationActive == false) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        int importance = NotificationManager.IMPORTANCE_HIGH;
                        NotificationChannel mNotificationChannel = new NotificationChannel(channelId, "Info", importance);
                        mNotificationChannel.setDescription("Info");
                        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                        notificationManager.createNotificationChannel(mNotificationChannel);
                    }
                    NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    notificationManager.notify(11, builder.build());
                }
            }
        }
    }

    public void billingSetup() {
        // The flag is cleared first, then set again only by the asynchronous listeners below. Each
        // run creates a new billing client.
        notifyFreePurchased = false;
        String skuid_notificationfreesocialfeed = "notificationfree_socialfeedapp";

        // listener for purchase updates
        PurchasesUpdateListener mPurchasesUpdatedListener =
                (billingResult, purchases) -> {
                    // A response code of 0 with a purchase whose a() is 1 and whose b() contains
                    // the SKU sets the flag.
                    int responseCode = billingResult.responseCode;
                    if ( (responseCode == 0) && (purchases != null) ) {
                        for (Purchase purchase : purchases) {
                            int purchaseState = purchase.a();
                            if (purchaseState == 1) { // purchased
                                for (String sku : purchase.b()) {
                                    if (sku.equals(skuid_notificationfreesocialfeed)) {
                                        notifyFreePurchased = true;
                                    }
                                }
                            }
                        }
                    }
                };

        BillingServiceClient billingClient = new BillingServiceClientImpl(true, service.this, mPurchasesUpdatedListener);

        billingClient.startConnection(new BillingStateListener() {
            @Override
            public void onBillingSetupFinished(BillingOutcome billingResult) {
                // History is queried only when setup reports response code 0. Disconnection is
                // ignored.
                if (billingResult.responseCode == 0) {
                    // check purchase history and compare
                    PurchaseHistoryListener listener = new PurchaseHistoryListener() {
                        @Override
                        public void onPurchaseHistoryResponse(BillingOutcome billingResult, List<PurchaseHistoryRecord> purchaseHistoryRecordList) {
                            if (billingResult.responseCode == 0 && purchaseHistoryRecordList != null) {
                                for (PurchaseHistoryRecord purchase : purchaseHistoryRecordList) {
                                    // Process the result.
                                    for (String sku : purchase.a()) {
                                        // A matching history record only triggers a query of
                                        // current purchases. The flag is set there, and only when
                                        // a() is 1 for a purchase carrying the SKU.
                                        if (sku.equals(skuid_notificationfreesocialfeed)) {
                                            // query current purchases to confirm the state
                                            PurchasesQueryListener purchaseResponse = new PurchasesQueryListener() {
                                                @Override
                                                public void onQueryPurchasesResponse(BillingOutcome billingResult, List<Purchase> list) {
                                                    for (Purchase purchase : list) {
                                                        for (String sku : purchase.b()) {
                                                            if (sku.equals(skuid_notificationfreesocialfeed)) {
                                                                if(purchase.a() ==1) {
                                                                    notifyFreePurchased = true;
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            };

                                            billingClient.queryPurchases(
                                                    purchaseResponse);
                                        }
                                    }
                                }
                            }
                        }
                    };
                    billingClient.queryPurchaseHistory(listener);

                    // After 5000 ms on the main thread, the flag's value at that moment is saved.
                    // If the queries have not finished, false is saved, and onReceive reads false
                    // until a later run saves true.
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            SharedPreferences.Editor editor = service.this.getApplicationContext().getSharedPreferences("MyPrefsFile", MODE_PRIVATE).edit();
                            editor.putBoolean("notifyFreePurchased", notifyFreePurchased);
                            editor.apply();
                            // Also records the flag as the analytics user property, as the string
                            // "true" or "false".
                            mFirebaseAnalytics.setUserProperty("notifyFreePurchased", String.valueOf(notifyFreePurchased));
                        }
                    }, 5000);
                }
            };
            @Override
            public void onBillingServiceDisconnected() { }
        });
    }
}
