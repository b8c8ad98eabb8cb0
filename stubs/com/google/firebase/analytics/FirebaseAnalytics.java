// Stand-in for Firebase Analytics (an analytics service, not served): one instance per process that keeps the
// events and user properties it is given, for tests to read.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class FirebaseAnalytics {
    private static FirebaseAnalytics instance;
    public final List<Pair<String, Bundle>> events = new CopyOnWriteArrayList<>();
    public final Map<String, String> userProperties = new ConcurrentHashMap<>();

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) instance = new FirebaseAnalytics();
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        events.add(Pair.create(name, params));
    }

    public void setUserProperty(String name, String value) {
        userProperties.put(name, value);
    }
}
