/*
 * Turns deeplink JSON text into a Deeplink: uri and bundle become strings (empty when absent),
 * three optional string lists stay unset when their arrays are missing, and two windows fall back
 * to 1000.
 */
package com.velrovo.naga.plugin.ads.parse;

import com.velrovo.naga.plugin.ads.model.bean.Deeplink;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeeplinkParser {
    public DeeplinkParser() {
    }

    public Deeplink parse(String deeplinkString) throws JSONException {
        Deeplink deeplink = new Deeplink();
        // Malformed text throws JSONException to the caller; AdParser passes nested objects
        // re-serialized with toString, so they parse back as objects.
        JSONObject object = new JSONObject(deeplinkString);
        deeplink.uri = object.optString("uri");
        deeplink.bundle = object.optString("bundle");

        JSONArray marketBundleArray = object.optJSONArray("market_bundle");
        if (marketBundleArray != null) {
            ArrayList<String> market = new ArrayList<>();
            for (int i = 0; i < marketBundleArray.length(); i++) {
                // A failing getString on any element throws out of parse, so one bad entry fails
                // the whole deeplink.
                market.add(marketBundleArray.getString(i));
            }
            deeplink.marketBundle = market;
        }

        JSONArray trackingArray = object.optJSONArray("tracking");
        if (trackingArray != null) {
            ArrayList<String> tracking = new ArrayList<>();
            for (int i = 0; i < trackingArray.length(); i++) {
                tracking.add(trackingArray.getString(i));
            }
            deeplink.tracking = tracking;
        }

        JSONArray leaveArray = object.optJSONArray("leave");
        if (leaveArray != null) {
            ArrayList<String> leave = new ArrayList<>();
            for (int i = 0; i < leaveArray.length(); i++) {
                leave.add(leaveArray.getString(i));
            }
            deeplink.leave = leave;
        }

        deeplink.leaveDetectWindow = object.optLong("leave_detect_window", 1000);
        deeplink.leaveFireWindow = object.optLong("leave_fire_window", 1000);
        return deeplink;
    }
}
