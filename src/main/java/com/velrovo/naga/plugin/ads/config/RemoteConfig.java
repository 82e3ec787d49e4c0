package com.velrovo.naga.plugin.ads.config;

import org.json.JSONObject;

/**
 * Key/value settings backed by a JSON object. A missing key, or no object, reads as 0.
 */
public class RemoteConfig {
    public final JSONObject json;

    public RemoteConfig(JSONObject json) {
        this.json = json;
    }

    public int getInt(String key) {
        return json == null ? 0 : json.optInt(key);
    }

    public long getLong(String key) {
        return json == null ? 0L : json.optLong(key);
    }

    /**
     * A text setting; "" when missing.
     */
    public String getString(String key) {
        return json == null ? "" : json.optString(key);
    }
}
