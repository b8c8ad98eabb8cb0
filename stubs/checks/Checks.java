// Stand-in for Play services preconditions (SDK internals, not served).
package checks;

public class Checks {
    public static void checkNotNull(Object value) {
        if (value == null) throw new NullPointerException("null reference");
    }
    public static void checkNotEmpty(String value) {
        if (value == null || value.isEmpty()) throw new IllegalArgumentException("Given String is empty or null");
    }
}
