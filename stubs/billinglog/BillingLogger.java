// Stand-in for Play Billing's logger (a billing service, not served): keeps "tag: message" lines.
package billinglog;

import java.util.ArrayList;
import java.util.List;

public class BillingLogger {
    public static final List<String> lines = new ArrayList<>();
    public static synchronized void warn(String tag, String message) { lines.add(tag + ": " + message); }
}
