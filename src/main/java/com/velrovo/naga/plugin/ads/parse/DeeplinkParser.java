package com.velrovo.naga.plugin.ads.parse;

import com.velrovo.naga.plugin.ads.model.bean.Deeplink;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeeplinkParser {
    public DeeplinkParser() {
    }

    /**
     * Parses one deeplink object. uri and bundle default to "". Each list stays null when its
     * array is absent and empty when the array is present but empty. A JSONException from any
     * element propagates to the caller.
     */
    public Deeplink parse(String deeplinkString) throws JSONException {
        Deeplink deeplink = new Deeplink();
        JSONObject object = new JSONObject(deeplinkString);
        deeplink.uri = object.optString("uri");
        deeplink.bundle = object.optString("bundle");

        JSONArray marketBundleObject = object.optJSONArray("market_bundle");
        if (marketBundleObject != null) {
            ArrayList<String> market = new ArrayList<>();
            for (int i = 0; i < marketBundleObject.length(); i++) {
                market.add(marketBundleObject.getString(i));
            }
            deeplink.marketBundle = market;
        }

        JSONArray trackingObject = object.optJSONArray("tracking");
        if (trackingObject != null) {
            ArrayList<String> tracking = new ArrayList<>();
            for (int i = 0; i < trackingObject.length(); i++) {
                tracking.add(trackingObject.getString(i));
            }
            deeplink.tracking = tracking;
        }

        JSONArray leaveObject = object.optJSONArray("leave");
        if (leaveObject != null) {
            ArrayList<String> leave = new ArrayList<>();
            for (int i = 0; i < leaveObject.length(); i++) {
                leave.add(leaveObject.getString(i));
            }
            deeplink.leave = leave;
        }

        // These use the same 1000 defaults as the deferred deeplink in AdParser.
        deeplink.leaveDetectWindow = object.optLong("leave_detect_window", 1000);
        deeplink.leaveFireWindow = object.optLong("leave_fire_window", 1000);
        return deeplink;
    }
}
