package com.velrovo.naga.plugin.ads.download;

/**
 * What the user is told of an app before its download.
 */
public class AppInfo {
    public final String appName;
    public final String appVersion;
    public final String developer;
    public final String privacyUrl;

    public AppInfo(String appName, String appVersion, String developer, String privacyUrl) {
        this.appName = appName;
        this.appVersion = appVersion;
        this.developer = developer;
        this.privacyUrl = privacyUrl;
    }
}
