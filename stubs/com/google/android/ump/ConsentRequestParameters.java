// Stand-in for the consent SDK's (UMP) ConsentRequestParameters (a consent service, not served): holds the request settings.
package com.google.android.ump;

/**
 * Holds the debug settings and under-age tag from its Builder; this stub's consent update ignores
 * both.
 */
public class ConsentRequestParameters {
    final ConsentDebugSettings debugSettings;
    final boolean underAgeOfConsent;

    ConsentRequestParameters(ConsentDebugSettings debugSettings, boolean underAgeOfConsent) {
        this.debugSettings = debugSettings;
        this.underAgeOfConsent = underAgeOfConsent;
    }

    public static class Builder {
        private ConsentDebugSettings debugSettings;
        private boolean underAgeOfConsent;

        public Builder setConsentDebugSettings(ConsentDebugSettings debugSettings) {
            this.debugSettings = debugSettings;
            return this;
        }

        public Builder setTagForUnderAgeOfConsent(boolean underAgeOfConsent) {
            this.underAgeOfConsent = underAgeOfConsent;
            return this;
        }

        public ConsentRequestParameters build() {
            return new ConsentRequestParameters(debugSettings, underAgeOfConsent);
        }
    }
}
