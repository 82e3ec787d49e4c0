package com.velrovo.naga.plugin.ads.config;

/**
 * Holds the process-wide settings that every ad's config falls back to.
 */
public class ConfigManager {
    private static final ConfigManager INSTANCE = new ConfigManager();

    private volatile RemoteConfig config = new RemoteConfig(null);

    public static ConfigManager getInstance() {
        return INSTANCE;
    }

    public RemoteConfig getConfig() {
        return config;
    }

    public void setConfig(RemoteConfig config) {
        this.config = config == null ? new RemoteConfig(null) : config;
    }
}
