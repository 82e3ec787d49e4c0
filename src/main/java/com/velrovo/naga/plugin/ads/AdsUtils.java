package com.velrovo.naga.plugin.ads;

import android.util.Log;

/**
 * Shared helpers of the plug-in.
 */
public final class AdsUtils {
    public static final String TAG = "naga";

    private AdsUtils() {
    }

    /**
     * The single sink of reported events: the event goes to the Android log.
     */
    public static void report(String eventKey, String json) {
        Log.i(TAG, eventKey + " " + json);
    }

    public static String getEventKey(int code) {
        return "event_" + code;
    }
}
