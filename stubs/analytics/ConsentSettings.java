// Stand-in for consent settings (analytics SDK internals, not served), from "AD_STORAGE=granted,ANALYTICS_STORAGE=denied".
package analytics;

import java.util.EnumMap;
import java.util.Map;
import java.util.Objects;

public class ConsentSettings {
    public final Map<ConsentType, Boolean> states = new EnumMap<>(ConsentType.class);
    public static ConsentSettings parse(String text) {
        ConsentSettings settings = new ConsentSettings();
        if (text != null) for (String part : text.split(",")) {
            String[] pair = part.split("=");
            if (pair.length == 2) settings.states.put(ConsentType.valueOf(pair[0]), "granted".equals(pair[1]));
        }
        return settings;
    }
    public boolean differsFrom(ConsentSettings other, ConsentType[] types) {
        for (ConsentType type : types) if (!Objects.equals(states.get(type), other.states.get(type))) return true;
        return false;
    }
}
