/*
 * Runs the app's screens and its watch service inside Robolectric and prints what they show. main
 * hands Screens to JUnit so that HostRunner builds the sandbox, and exits with 0 only when every
 * test passed. show starts both servers, signs a user in, and opens MainActivity and then
 * BrowseActivity from the intent its button sends, printing each view tree. It then gives the
 * package a signature from a certificate file, and has a watch agent holding that certificate's
 * public key connect to the service and ask for page 0.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.mideno.gear.facebook.BrowseActivity;
import com.mideno.gear.facebook.MainActivity;
import com.mideno.gear.facebook.R;
import com.mideno.gear.facebook.service;
import com.samsung.android.sdk.accessory.SAPeerAgent;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.cert.CertificateFactory;
import java.util.concurrent.TimeUnit;

/**
 * The start: MainActivity under the host, with the stand-in servers running and a user signed in; prints what each
 * screen shows. Then the watch service, as the accessory framework starts it, and the reply to a paired watch.
 */
public class Start {
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Screens.class);
        for (Failure failure : result.getFailures()) System.err.println(failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(HostRunner.class)
    public static class Screens {
        @Test
        public void show() throws Exception {
            servers.GraphServer.start();
            servers.StatServer.start();
            AccessToken.setCurrentAccessToken(new AccessToken("user-token", FacebookSdk.getApplicationId(), "1",
                    null, null, null, null, null, null, null));
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            print(main);
            main.findViewById(R.id.browse).performClick();
            // Under Robolectric the click only records the intent; getNextStartedActivity hands it
            // back, so BrowseActivity is built from what MainActivity actually sent.
            print(Robolectric.buildActivity(BrowseActivity.class, shadowOf(main).getNextStartedActivity()).setup().get());

            // The path is relative to the working directory, so this runs from the project root;
            // the same bytes become the package signature here and the watch's key below.
            byte[] cert = Files.readAllBytes(Paths.get("src/main/assets/alexaDebugHttpsServerCert.crt"));
            Application app = RuntimeEnvironment.getApplication();
            PackageManager pm = app.getPackageManager();
            PackageInfo info = pm.getPackageInfo(app.getPackageName(), 0);
            info.signatures = new Signature[] {new Signature(cert)};
            // Reinstalling the edited PackageInfo makes later signature lookups for the package
            // return this certificate.
            shadowOf(pm).installPackage(info);

            service agent = Robolectric.buildService(service.class).create().get();
            SAPeerAgent watch = new SAPeerAgent(CertificateFactory.getInstance("X.509")
                    .generateCertificate(new ByteArrayInputStream(cert)).getPublicKey().getEncoded());
            watch.requestServiceConnection(agent);
            watch.send(service.HELLOACCESSORY_CHANNEL_ID, "0");
            // poll gives null when nothing arrives within 20 seconds, which prints as no reply
            // rather than failing the run.
            SAPeerAgent.Message reply = watch.received.poll(20, TimeUnit.SECONDS);
            System.out.println("== service: the watch asked for page 0");
            System.out.println(reply == null ? "(no reply)" : reply.text);
        }

        private static void print(Activity activity) {
            // Idling first runs work posted to the main thread, so views filled in by callbacks
            // are printed with their content.
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("== " + activity.getClass().getSimpleName() + ": " + activity.getTitle());
            print(activity.getWindow().getDecorView(), "");
        }

        /**
         * Walks the tree depth first, adding two spaces per level, and skips a view that is not
         * VISIBLE together with all its children. A TextView with text prints its text, and any
         * other view with an id prints its resource entry name; the rest print nothing, but their
         * children are still walked. A LinearLayout with id root holding a TextView reading Hi
         * prints "LinearLayout root" and then "  TextView: Hi".
         */
        private static void print(View view, String indent) {
            if (view.getVisibility() != View.VISIBLE) return;
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
            } else if (view.getId() != View.NO_ID && view.getResources() != null) {
                System.out.println(indent + view.getClass().getSimpleName() + " " + view.getResources().getResourceEntryName(view.getId()));
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
