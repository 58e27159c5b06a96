package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Google Analytics' tracker: each sent hit is kept in memory with the screen name
 * set at the time; nothing leaves the device.
 */
public class Tracker {

    private final Map<String, String> fields = new HashMap<>();
    private final List<Map<String, String>> hits = new ArrayList<>();

    Tracker(String trackingId) {
        fields.put("&tid", trackingId);
    }

    public void setScreenName(String screenName) {
        fields.put("&cd", screenName);
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(fields);
        hit.putAll(params);
        hits.add(hit);
    }
}
