/*
 * Shows the logged-in user's Facebook feed one post at a time, within a date range the user picks,
 * and lets them save each post's picture to the device. onCreate picks banner ad unit ids from a
 * saved preference, wires the two date dialogs, the browse button and two arrow images, and then
 * starts the consent chain that ends in initializeMobileAdsSdk. Each browse or arrow tap sets the
 * 1-based position sira and calls getLastEntry. getLastEntry fetches the whole range from the
 * Graph API on a worker thread, shows only the post at that position and posts its view changes to
 * the UI thread. The click handlers and that callback share sira, tot, dateStart and dateEnd, and
 * the browse button needs both dates set before it sends a request. A save goes through
 * DownloadFileFromURL, and may first wait in pendingSave for a storage permission answer.
 */
package com.mideno.gear.facebook;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.internal.CallbackManagerImpl;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BrowseActivity extends AppCompatActivity {


    private static final String TAG = "SocialFeedReader";
    /**
     * 1-based position of the post on screen. getLastEntry reads index sira-1 of the returned data
     * array, and each arrow tap moves it by one.
     */
    private int sira = 1;
    /**
     * Count of posts in the latest feed response. It is written on the request's worker thread and
     * compared with sira to hide the next arrow. It stays 0 until the first response arrives.
     */
    private int tot = 0;
    private TextView datebox;
    /**
     * Set to true when the token tracker reports a non-null new token.
     */
    private Boolean loggedIn = false;
    private TextView messagebox;
    /**
     * imageView2 shows the post's picture. imageView3 works as the next arrow (sira + 1) and
     * imageView4 as the previous arrow (sira - 1).
     */
    private ImageView imageView2;
    private ImageView imageView3;
    private ImageView imageView4;
    private Button buttonSave;
    private Button startDateButton;
    private Button endDateButton;
    /**
     * Both date buttons share this dialog. Its content view is set again on every open, so each
     * time it gets a fresh picker and an OK button wired for the date being asked for.
     */
    private Dialog dateDialog;
    private Dialog userDialog;
    private Dialog userDialogAd;
    private AdView mAdView;
    private AdView mAdView2;
    private View adContainer;
    private View adContainer2;
    /**
     * Picked days as epoch milliseconds at local midnight. 0 means not picked yet, and the browse
     * button checks for that before any request.
     */
    private long dateStart = 0;
    private long dateEnd = 0;
    /**
     * Receives the activity results that onActivityResult forwards.
     */
    private CallbackManager callbackManager;
    /**
     * Created in onCreate and stopped in onDestroy.
     */
    private AccessTokenTracker fbTracker;
    /** The picture URL and file name of a save that waits for the storage permission answer. */
    private String[] pendingSave;

    /* admob ad codes */
    private String adpub = "admob";
    /**
     * Fixed ad unit ids for the two ad networks. onCreate copies them into the four working ids
     * below, according to adpub.
     */
    private String admob_banner = "ca-app-pub-0000000000000000/1111111111";
    private String admob_trans = "ca-app-pub-0000000000000000/2222222222";
    private String adplus_banner = "/00000000000,00000000000/ADPLUS_BANNER_UNIT";
    private String adplus_trans = "/00000000000,00000000000/ADPLUS_INTERSTITIAL_UNIT";

    /**
     * The first banner uses banneraduid and the second uses banneraduid2. These defaults match the
     * "admob" branch in onCreate, which sets all four on every start.
     */
    private String banneraduid = "ca-app-pub-0000000000000000/1111111111";
    private String transaduid  = "ca-app-pub-0000000000000000/2222222222";
    private String banneraduid2 = "/00000000000,00000000000/ADPLUS_BANNER_UNIT";
    private String transaduid2  = "/00000000000,00000000000/ADPLUS_INTERSTITIAL_UNIT";

    private Button browseButton;
    InterstitialAd mInterstitialAd;

    private ConsentInformation consentInformation;
    /**
     * getAndSet checks and marks in one step. The first call to initializeMobileAdsSdk goes ahead,
     * and any later call, for example from a second consent callback, returns at once.
     */
    private final AtomicBoolean isMobileAdsInitializeCalled = new AtomicBoolean(false);
    /**
     * Holds the result of canRequestAds after the consent form closes. The same value is saved
     * under "canShowAds" in MyPrefsFile.
     */
    private Boolean adConsent = false;
    private Boolean AppLock = false;
    private String  AppMessage = "";
    private String  AppMessageURL = "";
    private Integer AppMessageVersion = 0;
    private Integer dontShowVersion = 0;
    /**
     * Requests /me/feed for the chosen range and shows the post at 1-based position sira: its
     * message, its creation time in local time, and its picture with a save button. The parameter
     * shadows the field, so the callback uses the position captured at the call, even if an arrow
     * is tapped again before the response arrives. Parsing and the picture download both run on
     * the request's worker thread, and only view updates go to the UI thread.
     */
    private void getLastEntry(int sira)
    {


        Bundle params = new Bundle();
        // Of these fields, the callback reads only message, created_time and full_picture.
        params.putString("fields", "id,name,link,full_picture,message,story,picture,type,place,from,to,created_time");

        // The Graph API takes Unix seconds, so milliseconds are divided by 1000; 1700000000000 ms
        // becomes "1700000000". The value stored in timeStart comes from the last second of the
        // end day and goes to until, and timeEnd comes from dateStart and goes to since, so the
        // range runs from the start of the start day to the end of the end day.
        Calendar untilDay = Calendar.getInstance();
        untilDay.setTimeInMillis(dateEnd);
        untilDay.add(Calendar.DAY_OF_MONTH, 1);
        final String timeStart = String.valueOf(untilDay.getTimeInMillis()/1000 - 1);
        final String timeEnd = String.valueOf(dateStart/1000);

        params.putString("until", timeStart);
        params.putString("since", timeEnd);
        params.putBoolean("summary",true);

        final GraphRequest.Callback callback = new GraphRequest.Callback() {
            public void onCompleted(GraphResponse response) {

                // A null response, or one with no JSON body, ends the callback without touching
                // any view, so the previous post stays on screen.
                if (response == null) {
                    return;
                }
                if (response.getJSONObject() == null) {
                    return;
                }
                try {
                    // getJSONArray throws if "data" is absent. The outer catch then only prints
                    // the stack trace.
                    JSONArray feedItems = response.getJSONObject().getJSONArray("data");
                    if(feedItems == null){ return; }

                    // tot is replaced by every response, so the count follows the latest fetch of
                    // the range.
                    tot = feedItems.length();
                    // No posts in the range: an alert is shown, and the method returns before any
                    // view is cleared.
                    if(tot == 0)
                    {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                android.app.AlertDialog alertDialog = new android.app.AlertDialog.Builder(BrowseActivity.this).create();
                                alertDialog.setTitle("Alert");
                                alertDialog.setMessage("Your search returned 0 results.");
                                alertDialog.setButton(android.app.AlertDialog.BUTTON_NEUTRAL, "OK",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                alertDialog.dismiss();
                                            }
                                        });
                                alertDialog.show();
                            }
                        });
                        return;
                    }

                    runOnUiThread(new Runnable() {
                        public void run() {
                            // Hides the next arrow on the last item, so its handler cannot step
                            // past tot through the UI.
                            if(sira == tot)
                            {
                                imageView3.setVisibility(View.GONE);
                            }else{
                                imageView3.setVisibility(View.VISIBLE);
                            }
                        }
                    });

                    // getJSONObject throws for an index outside the array, for example sira 5 when
                    // only 4 posts came back. The outer catch takes it, and the views keep their
                    // old content.
                    JSONObject myFeed = feedItems.getJSONObject(sira-1);

                    // A missing or JSON-null message clears the box, so the previous post's text
                    // is not left behind.
                    if(myFeed.has("message") && !myFeed.isNull("message")){
                        String myresult = myFeed.getString("message");
                        runOnUiThread(() -> messagebox.setText(myresult));
                    }else{
                        runOnUiThread(() -> messagebox.setText(""));
                    }

                    /* image creation date */
                    String imgFname = "img";
                    if(myFeed.has("created_time") && !myFeed.isNull("created_time")) {
                        String myresult = myFeed.getString("created_time");
                        // The timestamp is parsed together with its offset, then written in the
                        // device's time zone as date and time on two lines, for example a post at
                        // 09:05 local time shows 09:05 on the second line.
                        @SuppressLint("SimpleDateFormat") DateFormat readFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssX");
                        readFormat.setTimeZone(Calendar.getInstance().getTimeZone());
                        @SuppressLint("SimpleDateFormat") DateFormat writeFormat = new SimpleDateFormat("yyyy-MM-dd'\n'HH:mm");
                        String shownDate = writeFormat.format(readFormat.parse(myresult));
                        runOnUiThread(() -> datebox.setText(shownDate));
                        // The file name uses the same local time as the label, as yyyyMMddHHmm, so
                        // the example above gives a name ending in 0905.
                        imgFname = imgFname + new SimpleDateFormat("yyyyMMddHHmm").format(readFormat.parse(myresult));
                    }

                    // the picture holds a link
                    if(myFeed.has("full_picture") && !myFeed.isNull("full_picture")) {
                        // The picture is fetched and decoded here, on the worker thread, before
                        // the save button is wired. The bitmap on screen and the saved file
                        // therefore come from two separate downloads of the same URL.
                        final String picurl = myFeed.getString("full_picture");
                        try (InputStream picture = new URL(picurl).openStream()) {
                            // decodeStream returns null for data it cannot decode. That leaves the
                            // image view empty but still shows the save button.
                            Bitmap bmp = BitmapFactory.decodeStream(picture);
                            // A final copy is needed because imgFname is reassigned above and so
                            // cannot be captured by the anonymous class.
                            final String finalImgFname = imgFname;
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    imageView2.setImageBitmap(bmp);

                                    buttonSave.setVisibility(View.VISIBLE);
                                    // The listener is replaced for each post shown, so the button
                                    // saves the picture of the post that set it last.
                                    buttonSave.setOnClickListener(new View.OnClickListener() {
                                        public void onClick(View v) {
                                            // From API 23 (above LOLLIPOP_MR1) storage permission is
                                            // granted at run time, so it is requested here when it
                                            // is denied, and the download waits for the answer.
                                            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                                                if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
                                                    // Stores the URL and file name in the same order
                                                    // that execute takes them, so
                                                    // onRequestPermissionsResult can pass the array on
                                                    // unchanged.
                                                    pendingSave = new String[]{picurl, finalImgFname+".jpg"};
                                                    // Request code 1 is the value
                                                    // onRequestPermissionsResult checks for.
                                                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                                                    return;
                                                }
                                            }
                                            new DownloadFileFromURL().execute(picurl, finalImgFname+".jpg");
                                        }
                                    });
                                }
                            });
                        } catch (Exception e) {
                            // A failed picture fetch is only logged, and no view is changed on
                            // this path.
                            Log.e("Error", e.getMessage());
                            e.printStackTrace();
                        }
                    } else {
                        // A post with no picture hides the save button and clears the image view.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                buttonSave.setVisibility(View.GONE);
                                imageView2.setImageBitmap(null);
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        // Built with the token that is current when getLastEntry runs. The date and field
        // parameters are attached by setParameters on the next line.
        final GraphRequest request = new GraphRequest( AccessToken.getCurrentAccessToken(), "/me/feed", null, HttpMethod.GET, callback);
        request.setParameters(params);

        // The request runs on a worker thread, so the UI thread does not wait for the network;
        // the callback hands its view updates to the UI thread.
        Thread thread = new Thread(new Runnable() {
            public void run() {
                request.executeAndWait();
            }
        });
        thread.start();
    }
    /**
     * Initializes the Mobile Ads SDK once and loads the banner ads.
     */
    private void initializeMobileAdsSdk() {
        if (isMobileAdsInitializeCalled.getAndSet(true)) {
            return;
        }

        // Initialize the Google Mobile Ads SDK.
        MobileAds.initialize(this);
        // The first banner always goes into adMobView. The AdView is built in code so that its
        // unit id can come from banneraduid, which onCreate chose. The null check keeps a second
        // banner from being added to the container.
        adContainer = findViewById(R.id.adMobView);
        if (mAdView == null) {
            mAdView = new AdView(this);
            mAdView.setAdUnitId(banneraduid);
            mAdView.setAdSize(AdSize.BANNER);
            mAdView.setLayoutParams(new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            ((ViewGroup) adContainer).addView(mAdView);
        }
        AdRequest.Builder builder = new AdRequest.Builder();
        AdRequest adRequest = builder.build();
        mAdView.loadAd(adRequest);
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdOpened() {
            }
        });

        // The second banner, in adMobView2, is skipped only when adpub is adplusone or admobone.
        // Every other value, admobonly and adplusonly included, shows two banners.
        if (adpub.equals("adplusone")==false &&adpub.equals("admobone")==false) {
            adContainer2 = findViewById(R.id.adMobView2);
            if (mAdView2 == null) {
                mAdView2 = new AdView(this);
                mAdView2.setAdUnitId(banneraduid2);
                mAdView2.setAdSize(AdSize.BANNER);
                mAdView2.setLayoutParams(new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                ((ViewGroup) adContainer2).addView(mAdView2);
            }
            AdRequest.Builder builder2 = new AdRequest.Builder();
            AdRequest adRequest2 = builder2.build();
            mAdView2.loadAd(adRequest2);

            mAdView2.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                }

                @Override
                public void onAdClosed() {
                }

                @Override
                public void onAdOpened() {
                }
            });
        }
    }

    /**
     * Prints the error code and message of a consent error.
     *
     * @param error object which contains the error code and message
     */
    private static void logConsentResult(FormError error) {
        Log.w("CONSENT", String.format("%s: %s", error.getErrorCode(), error.getMessage()));
    }
    /**
     * Joins the string form of each element with no separator, so ["a", 1, true] becomes "a1true".
     * A null array gives null, and an empty one gives "".
     */
    public static String toStringJSON(JSONArray a) {
        if (a == null)
            return null;
        String ret = "";
        for (int i = 0; i < a.length(); i++)
            ret += a.optString(i);
        return ret;
    }
    /**
     * Requests the user's consent information and shows the consent form afterwards.
     */
    public void getConsent() {
        // Create a ConsentRequestParameters object.
        ConsentDebugSettings debugSettings = new ConsentDebugSettings.Builder(this)
                .setDebugGeography(1).build();

        ConsentRequestParameters params = new ConsentRequestParameters.Builder()
                .setConsentDebugSettings(debugSettings)
                .setTagForUnderAgeOfConsent(false)
                .build();

        // Kept in a field because requestConsentUpdate reads canRequestAds from it after the form
        // closes. On success the chain continues through loadConsentForm. On error it only logs,
        // so no ads are set up in that run.
        consentInformation = UserMessagingPlatform.getConsentInformation(this);
        // Make the consent request.
        consentInformation.requestConsentInfoUpdate(this, params,
                // Called when consent information is successfully updated.
                () -> {
                    // Load and show a consent form if necessary.
                    BrowseActivity.loadConsentForm(BrowseActivity.this);
                },
                // Called when consent information has an error.
                BrowseActivity::logConsentError);
    }
    /**
     * Static, so that it can be passed as the method reference for the consent error callback.
     */
    public static void logConsentError(FormError error) {
        logConsentResult(error);
    }

    /**
     * Static bridge that takes the activity explicitly and passes it on to its consent update
     * step.
     */
    public static void loadConsentForm(BrowseActivity activity) {
        activity.requestConsentUpdate();
    }
    /**
     * The form callback runs with or without an error. canRequestAds is read in both cases, saved
     * under canShowAds in the MyPrefsFile file that onCreate reads adpub from, and the ads are
     * initialized only when it is true.
     */
    private void requestConsentUpdate() {
        // consent form information is successfully updated.
        UserMessagingPlatform.loadAndShowConsentFormIfRequired(this,
                error -> {
                    // Check if there was an error obtaining the form.
                    if (error != null) {
                        logConsentResult(error);
                    }
                    adConsent = consentInformation.canRequestAds();
                    getApplicationContext().getSharedPreferences("MyPrefsFile", MODE_PRIVATE).edit().putBoolean("canShowAds", adConsent).apply();
                    if (consentInformation.canRequestAds()) {
                        // Initialize the Mobile Ads SDK.
                        initializeMobileAdsSdk();
                    }
                });
    }
    /**
     * Returns true when the text parses as either a JSON object or a JSON array, so "{}" and "[1]"
     * give true and "abc" gives false.
     */
    public boolean isJson(String text) {
        try {
            new JSONObject(text);
        } catch (JSONException ex) {
            try {
                new JSONArray(text);
            } catch (JSONException ex1) {
                return false;
            }
        }
        return true;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        /* admob ids */
        final SharedPreferences prefs = getApplicationContext().getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
        // adpub decides which network fills the two banner slots. "adplus" and "admob" swap the
        // first and second networks. The only and one variants put the same network in both slots.
        // Any other value falls back to admob in both. The one variants differ from the only
        // variants in initializeMobileAdsSdk, which skips the second banner for them.
        adpub = prefs.getString("adpub", "admob");
        if(adpub.equals("adplus")) {
            banneraduid   = adplus_banner;
            transaduid    = adplus_trans;
            banneraduid2  = admob_banner;
            transaduid2   = admob_trans;
        }else if(adpub.equals("admob")) {
            banneraduid  = admob_banner;
            transaduid   = admob_trans;
            banneraduid2 = adplus_banner;
            transaduid2  = adplus_trans;
        }else if(adpub.equals("admobonly")) {
            banneraduid = banneraduid2  = admob_banner;
            transaduid  = transaduid2   = admob_trans;
        }else if(adpub.equals("adplusonly")) {
            banneraduid = banneraduid2  = adplus_banner;
            transaduid  = transaduid2   = adplus_trans;
        }else if(adpub.equals("admobone")) {
            banneraduid = banneraduid2  = admob_banner;
            transaduid  = transaduid2   = admob_trans;
        }else if(adpub.equals("adplusone")) {
            banneraduid = banneraduid2  = adplus_banner;
            transaduid  = transaduid2   = adplus_trans;
        }else {
            banneraduid = banneraduid2  = admob_banner;
            transaduid  = transaduid2   = admob_trans;
        }
        /* admob ids */

        this.callbackManager = new CallbackManagerImpl();
        setContentView(R.layout.activity_browse);

        this.messagebox = (TextView) findViewById(R.id.messagebox);
        // Lets a long message scroll inside the text view.
        this.messagebox.setMovementMethod(new ScrollingMovementMethod());
        this.datebox = (TextView) findViewById(R.id.datebox);
        this.browseButton = (Button) findViewById(R.id.browseButton);
        this.imageView2 = (ImageView) findViewById(R.id.imageView2);
        this.imageView3 = (ImageView) findViewById(R.id.imageView3);
        this.imageView4 = (ImageView) findViewById(R.id.imageView4);
        this.buttonSave = (Button) findViewById(R.id.buttonSave);
        this.startDateButton = (Button) findViewById(R.id.date1);
        this.endDateButton = (Button) findViewById(R.id.date2);
        this.dateDialog = new Dialog(this,R.style.Dialog);

        startDateButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dateDialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_bg);
                dateDialog.setTitle("Select search start date");
                dateDialog.setContentView(R.layout.datedialog);
                final Button okbutton = (Button) dateDialog.findViewById(R.id.okbutton);
                final DatePicker datePicker = (DatePicker) dateDialog.findViewById(R.id.datePicker1);
                okbutton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // DatePicker months run from 0, so the label adds 1: the third month shows
                        // as 3, in day/month/year order.
                        BrowseActivity.this.startDateButton.setText(datePicker.getDayOfMonth() + "/" + ((datePicker.getMonth()+1)) + "/" + datePicker.getYear());
                        Calendar calendar = new GregorianCalendar(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
                        // Local midnight of the picked day. The start date is not compared with
                        // the end date here; only the end-date OK handler checks the order.
                        dateStart = calendar.getTimeInMillis();
                        dateDialog.dismiss();
                    }
                });
                dateDialog.show();
            }
        });

        endDateButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dateDialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_bg);
                dateDialog.setTitle("Select search end date");
                dateDialog.setContentView(R.layout.datedialog);
                final Button okbutton = (Button) dateDialog.findViewById(R.id.okbutton);
                final DatePicker datePicker = (DatePicker) dateDialog.findViewById(R.id.datePicker1);
                okbutton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        BrowseActivity.this.endDateButton.setText(datePicker.getDayOfMonth() + "/" + ((datePicker.getMonth()+1)) + "/" + datePicker.getYear());
                        Calendar calendar = new GregorianCalendar(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
                        dateEnd = calendar.getTimeInMillis();
                        // When the end day comes before a chosen start day, an alert shows and the
                        // date dialog stays open so another day can be picked. The check is
                        // strictly greater, so start and end may be the same day.
                        if(dateStart !=0 && dateStart > dateEnd)
                        {
                            android.app.AlertDialog alertDialog = new android.app.AlertDialog.Builder(BrowseActivity.this).create();
                            alertDialog.setTitle("Alert");
                            alertDialog.setMessage("End Date Should be later than Start Date");
                            alertDialog.setButton(android.app.AlertDialog.BUTTON_NEUTRAL, "OK",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            alertDialog.dismiss();
                                        }
                                    });
                            alertDialog.show();
                        }else {
                            dateDialog.dismiss();
                        }
                    }
                });
                dateDialog.show();
            }
        });

        browseButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                AccessToken accessToken = AccessToken.getCurrentAccessToken();
                // Both dates are checked before login, and an unpicked date stays 0.
                if(dateEnd == 0 || dateStart == 0) {
                    android.app.AlertDialog alertDialog = new android.app.AlertDialog.Builder(BrowseActivity.this).create();
                    alertDialog.setTitle("Alert");
                    alertDialog.setMessage("Please select start and end dates for your search.");
                    alertDialog.setButton(android.app.AlertDialog.BUTTON_NEUTRAL, "OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    alertDialog.dismiss();
                                }
                            });
                    alertDialog.show();
                }else if(accessToken == null) {
                    android.app.AlertDialog alertDialog = new android.app.AlertDialog.Builder(BrowseActivity.this).create();
                    alertDialog.setTitle("Alert");
                    alertDialog.setMessage("You have to login from previous page.");
                    alertDialog.setButton(android.app.AlertDialog.BUTTON_NEUTRAL, "OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    alertDialog.dismiss();
                                }
                            });
                    alertDialog.show();
                }else if(accessToken != null) {
                    imageView3.setVisibility(View.VISIBLE);
                    imageView4.setVisibility(View.VISIBLE);
                    // A new search starts from the first post, so the previous arrow is hidden.
                    // The next arrow is compared with tot from the last response, and getLastEntry
                    // sets it again once the new count arrives.
                    sira = 1;
                    if (sira < 2) {
                        imageView4.setVisibility(View.GONE);
                    } else {
                        imageView4.setVisibility(View.VISIBLE);
                    }
                    if (sira == tot) {
                        imageView3.setVisibility(View.GONE);
                    } else {
                        imageView3.setVisibility(View.VISIBLE);
                    }
                    // Clears the old picture while the new post loads.
                    imageView2.setImageResource(android.R.color.transparent);
                    getLastEntry(sira);
                }
            }
        });

        imageView3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // There is no upper bound check here. The arrow is hidden once sira equals tot,
                // both here and in getLastEntry's callback.
                sira = sira + 1;
                if(sira < 2)
                {
                    imageView4.setVisibility(View.GONE);
                }else{
                    imageView4.setVisibility(View.VISIBLE);
                }
                if(sira == tot)
                {
                    imageView3.setVisibility(View.GONE);
                }else{
                    imageView3.setVisibility(View.VISIBLE);
                }
                imageView2.setImageResource(android.R.color.transparent);
                getLastEntry(sira);
            }
        });

        imageView4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The guard keeps the position at 1 or more, so index sira-1 never goes below 0.
                if (sira > 1) {
                    sira = sira - 1;
                    if (sira < 2) {
                        imageView4.setVisibility(View.GONE);
                    } else {
                        imageView4.setVisibility(View.VISIBLE);
                    }
                    if (sira == tot) {
                        imageView3.setVisibility(View.GONE);
                    } else {
                        imageView3.setVisibility(View.VISIBLE);
                    }
                    imageView2.setImageResource(android.R.color.transparent);
                    getLastEntry(sira);
                }
            }
        });

        AccessToken.getCurrentAccessToken();

        // Reacts to login and logout. Stopping it in onDestroy ends the callbacks once the
        // activity is gone.
        fbTracker = new AccessTokenTracker() {
            @Override
            public void onCurrentAccessTokenChanged(
                    AccessToken oldAccessToken,
                    AccessToken currentAccessToken) {
                // A null new token means logout. The permissions granted to the app are then
                // revoked using the old token, on a worker thread.
                if(currentAccessToken == null)
                {
                    // unlink the app
                    final GraphRequest.Callback callback = new GraphRequest.Callback() {
                        public void onCompleted(GraphResponse response) { }
                    };

                    // The old token is used because the new one is null at this point. The
                    // callback ignores the response.
                    final GraphRequest request = new GraphRequest( oldAccessToken, "/me/permissions", null, HttpMethod.DELETE, callback);

                    Thread thread = new Thread(new Runnable() {
                        public void run() {
                            request.executeAndWait();
                        }
                    });
                    thread.start();
                } else {
                    // A non-null new token only sets loggedIn.
                    loggedIn = Boolean.TRUE;

                }
            }
        };
        getConsent();
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes login results on to the Facebook callback manager.
        this.callbackManager.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The save that asked for storage permission runs once the user has answered. From API 30
        // a picture in DCIM is written without it, so a denial does not stop the download.
        if (requestCode == 1 && pendingSave != null) {
            // pendingSave is cleared after use, so a later permission answer without a new save
            // tap starts nothing.
            new DownloadFileFromURL().execute(pendingSave);
            pendingSave = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the tracker started in onCreate.
        fbTracker.stopTracking();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Takes the picture URL and the file name, downloads the picture in the background into
     * DCIM/FacebookFeed, and returns the file name on success or null after any exception.
     */
    public class DownloadFileFromURL extends AsyncTask<String, String, String> {
        /**
         * Set from the arguments in doInBackground. onPostExecute reads file to rebuild the saved
         * path.
         */
        String file = "";
        String urlf = "";

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Downloading file in background thread
         * */
        @Override
        public String doInBackground(String... f_url) {
            int count;
            urlf = f_url[0];
            file = f_url[1];
            try {
                URL url = new URL(urlf);
                URLConnection conection = url.openConnection();
                // This connection is used only to read the content length. The bytes are read
                // through the separate stream opened below.
                conection.connect();

                // used for the progress percentage
                int lenghtOfFile = conection.getContentLength();

                // download the file
                InputStream input = new BufferedInputStream(url.openStream(), 8192);

                // Output stream
                File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "FacebookFeed");
                if (!folder.exists()) {
                    // The result of mkdirs is not checked. If the folder still does not exist,
                    // opening the output stream throws and the task returns null.
                    folder.mkdirs();
                }
                OutputStream output = new FileOutputStream(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)+File.separator+"FacebookFeed"+File.separator + file);

                // The data is copied in 1024-byte chunks, and each chunk is written exactly as
                // read, up to count bytes.
                byte data[] = new byte[1024];

                long total = 0;

                while ((count = input.read(data)) != -1) {
                    total += count;
                    // publishing the progress....
                    // After this onProgressUpdate will be called
                    publishProgress(""+(int)((total*100)/lenghtOfFile));

                    // writing data to file
                    output.write(data, 0, count);
                }

                // flushing output
                output.flush();

                // closing streams
                output.close();
                input.close();
                // A non-null result is what onPostExecute takes as success.
                return file;
            } catch (Exception e) {
                // Any failure in connecting, opening the file, reading or writing ends here, and
                // the task returns null.
                Log.e("Error: ", e.getMessage());
            }

            return null;
        }

        @Override
        public void onProgressUpdate(String... progress) {
        }

        /**
         * Asks the media scanner to index the saved file.
         * **/
        @Override
        public void onPostExecute(String result) {

            // Asks the media scanner to index the saved path so it shows in the gallery, once the
            // download has finished; a failed one is reported to the user instead.
            if (result == null) {
                Toast.makeText(BrowseActivity.this, "Download failed", Toast.LENGTH_SHORT).show();
                return;
            }
            // The path is rebuilt the same way doInBackground wrote it, from the DCIM folder,
            // FacebookFeed and the file name.
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "FacebookFeed" + File.separator + file))));
        }

    }
}
