package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mideno.gear.facebook.BrowseActivity;
import com.mideno.gear.facebook.MainActivity;
import com.mideno.gear.facebook.R;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;

/** The start: MainActivity under the host, with the stand-in servers running; prints what each screen shows. */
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
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            print(main);
            main.findViewById(R.id.browse).performClick();
            print(Robolectric.buildActivity(BrowseActivity.class, shadowOf(main).getNextStartedActivity()).setup().get());
        }

        private static void print(Activity activity) {
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("== " + activity.getClass().getSimpleName() + ": " + activity.getTitle());
            print(activity.getWindow().getDecorView(), "");
        }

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
