// Stand-in for an ad overlay (ads SDK internals, not served): the activity it is shown in.
package support;

import android.app.Activity;

public class AdOverlay {
    public static class Host {
        public final Activity activity;
        Host(Activity activity) { this.activity = activity; }
    }
    public final Host host;
    public AdOverlay(Activity activity) { host = new Host(activity); }
}
