/*
 * Reads ints and longs from the ad's own JSON first, then from the global config, then 0;
 * getString is not overridden and reads the ad's own JSON only.
 */
package com.velrovo.naga.plugin.ads.config;

import org.json.JSONObject;

/**
 * The settings of one ad: its own "config" first, then the global config.
 */
public class AdConfig extends RemoteConfig {
    public final RemoteConfig global;

    public AdConfig(JSONObject adConfig, RemoteConfig global) {
        super(adConfig);
        this.global = global;
    }

    @Override
    public int getInt(String key) {
        // Checking has rather than relying on optInt lets a key the ad sets to 0 still override
        // the global value.
        if (json != null && json.has(key)) {
            return json.optInt(key);
        }
        return global == null ? 0 : global.getInt(key);
    }

    @Override
    public long getLong(String key) {
        if (json != null && json.has(key)) {
            return json.optLong(key);
        }
        return global == null ? 0L : global.getLong(key);
    }
}
