// Stand-in for measurement utils (analytics SDK internals, not served): name and value rules, errors.
package analytics;

import android.os.Bundle;

import com.google.android.gms.internal.measurement.u0_2;

import java.util.Collection;
import java.util.function.IntConsumer;

public class MeasurementUtils {
    public static boolean isInvalidName(String name) { return !name.matches("[A-Za-z][A-Za-z0-9_]{0,39}"); }
    public boolean checkValue(String kind, String name, int maxLength, Object value) {
        return !(value instanceof String) || ((String) value).length() <= maxLength;
    }
    public void putValue(Bundle bundle, String key, Object value) {
        if (value instanceof Long) bundle.putLong(key, (Long) value);
        else if (value instanceof Double) bundle.putDouble(key, (Double) value);
        else bundle.putString(key, (String) value);
    }
    // Nested values (bundles, arrays, collections) are unsupported.
    public static boolean isUnsupportedValue(Object value) {
        return value instanceof Bundle || value instanceof Object[] || value instanceof Collection;
    }
    public static void reportError(IntConsumer callback, String appId, int error, String name, String value, int length) {
        callback.accept(error);
    }
    public void sendResult(u0_2 receiver, boolean result) { receiver.result = result; }
}
