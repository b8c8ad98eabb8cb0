// Stand-in for UMP consent information (a consent service, not served): its error listener.
package consent;

import com.google.android.ump.FormError;

public interface ConsentInfo {
    interface ErrorListener {
        void onError(FormError error);
    }
}
