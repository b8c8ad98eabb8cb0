// Stand-in for the logger (analytics SDK internals, not served): channels keep "message: values" lines.
package analytics;

import java.util.ArrayList;
import java.util.List;

public class Logger {
    public static class Channel {
        public final List<String> lines = new ArrayList<>();
        public synchronized void log(Object... values) {
            StringBuilder line = new StringBuilder(String.valueOf(values[values.length - 1]));
            for (int i = 0; i < values.length - 1; i++) line.append(i == 0 ? ": " : ", ").append(values[i]);
            lines.add(line.toString());
        }
    }
    public final Channel debug = new Channel(), warn = new Channel(), error = new Channel();
}
