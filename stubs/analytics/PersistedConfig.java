// Stand-in for persisted config (analytics SDK internals, not served): default event parameters.
package analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.Map;

public class PersistedConfig {
    /** A Bundle of String, Long and Double values, each stored as its type letter and its text. */
    public static class BundlePreference {
        private final SharedPreferences store;
        BundlePreference(SharedPreferences store) { this.store = store; }
        public Bundle read() {
            Bundle bundle = new Bundle();
            for (Map.Entry<String, ?> entry : store.getAll().entrySet()) {
                String text = (String) entry.getValue(), value = text.substring(1);
                switch (text.charAt(0)) {
                    case 'l' -> bundle.putLong(entry.getKey(), Long.parseLong(value));
                    case 'd' -> bundle.putDouble(entry.getKey(), Double.parseDouble(value));
                    default -> bundle.putString(entry.getKey(), value);
                }
            }
            return bundle;
        }
        public void write(Bundle bundle) {
            SharedPreferences.Editor editor = store.edit().clear();
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                editor.putString(key, (value instanceof Long ? "l" : value instanceof Double ? "d" : "s") + value);
            }
            editor.apply();
        }
    }
    public final BundlePreference defaultEventParameters;
    public PersistedConfig(Context context) {
        defaultEventParameters = new BundlePreference(context.getSharedPreferences("default_event_parameters", Context.MODE_PRIVATE));
    }
}
