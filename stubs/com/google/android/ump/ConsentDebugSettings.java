// Stand-in for the consent SDK's (UMP) ConsentDebugSettings (a consent service, not served): holds the debug geography.
package com.google.android.ump;

import android.content.Context;

public class ConsentDebugSettings {
    final int geography;

    ConsentDebugSettings(int geography) {
        this.geography = geography;
    }

    public static class Builder {
        private int geography;

        public Builder(Context context) {
        }

        public Builder setDebugGeography(int geography) {
            this.geography = geography;
            return this;
        }

        public ConsentDebugSettings build() {
            return new ConsentDebugSettings(geography);
        }
    }
}
