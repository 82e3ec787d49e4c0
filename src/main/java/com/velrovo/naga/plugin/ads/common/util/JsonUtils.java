/*
 * Wraps a string map in a JSONObject, one key per map entry.
 */
package com.velrovo.naga.plugin.ads.common.util;

import java.util.Map;

import org.json.JSONObject;

public final class JsonUtils {
    private JsonUtils() {
    }

    public static JSONObject toJson(Map<String, String> map) {
        return new JSONObject(map);
    }
}
