// Stand-in for a long preference (analytics SDK internals, not served): 0 when unset.
package analytics;

import android.content.SharedPreferences;

public class LongPreference {
    private final SharedPreferences prefs;
    private final String key;
    public LongPreference(SharedPreferences prefs, String key) { this.prefs = prefs; this.key = key; }
    public long get() { return prefs.getLong(key, 0); }
    public void set(long value) { prefs.edit().putLong(key, value).apply(); }
}
