/*
 * Stand-in for Google Analytics (play-services-analytics): its 16.0.1 package needs
 * play-services-analytics-impl, which no registry here serves. Only the members the app calls.
 * Hits are kept on this device: trackers queue them and dispatchLocalHits hands them to the log
 * (tag "GoogleAnalytics"); nothing is sent anywhere.
 */
package com.google.android.gms.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class GoogleAnalytics {

    private static GoogleAnalytics instance;

    private final List<Map<String, String>> hits = new ArrayList<>();
    private boolean dryRun;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /**
     * Hits wait for dispatchLocalHits here; the period is not kept.
     */
    public void setLocalDispatchPeriod(int seconds) {
    }

    /**
     * In a dry run hits are dropped instead of queued.
     */
    public void setDryRun(boolean dryRun) {
        this.dryRun = dryRun;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(this, trackingId);
    }

    public synchronized void dispatchLocalHits() {
        for (Map<String, String> hit : hits) {
            Log.d("GoogleAnalytics", hit.toString());
        }
        hits.clear();
    }

    synchronized void queue(Map<String, String> hit) {
        if (!dryRun) {
            hits.add(hit);
        }
    }
}
