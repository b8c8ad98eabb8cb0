// Stand-in for the config (analytics SDK internals, not served): flags keyed "appId/flag", limits.
package analytics;

import java.util.HashMap;
import java.util.Map;

public class ConfigFlags {
    public static final String STRING_CONFIG = "string_config";
    public final Map<String, String> values = new HashMap<>();
    public int maxDefaultParameters = 25;
    public String getFlag(String appId, String flag) { return values.get(appId + "/" + flag); }
    public int getMaxDefaultParameters() { return maxDefaultParameters; }
}
