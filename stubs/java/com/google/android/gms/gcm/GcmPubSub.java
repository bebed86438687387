// Stand-in for Google Play Services GCM (not available here): topic subscriptions, kept per token for tests to read.
package com.google.android.gms.gcm;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Topics only go into an in-memory map, unlike Play Services, whose subscribe and unsubscribe call
 * the GCM server and may throw IOException.
 */
public class GcmPubSub {
    private static GcmPubSub instance;

    private final Map<String, Set<String>> topics = new HashMap<>();

    public static synchronized GcmPubSub getInstance(Context context) {
        if (instance == null)
            instance = new GcmPubSub();
        return instance;
    }

    public synchronized void subscribe(String token, String topic, Bundle extras) throws IOException {
        Set<String> set = topics.get(token);
        if (set == null)
            topics.put(token, set = new LinkedHashSet<>());
        set.add(topic);
    }

    public synchronized void unsubscribe(String token, String topic) throws IOException {
        Set<String> set = topics.get(token);
        if (set != null)
            set.remove(topic);
    }

    /** The topics the token is subscribed to. */
    public synchronized Set<String> getTopics(String token) {
        Set<String> set = topics.get(token);
        return set == null ? Collections.<String>emptySet() : new LinkedHashSet<>(set);
    }
}
