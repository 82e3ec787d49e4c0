package com.velrovo.naga.plugin.ads.network.tracking;

/**
 * Values filled into tracking URLs, each as its {{NAME}} macro.
 */
public enum RequestParam {
    INSTALLER,
    APK_HASH,
    PACKAGE_NAME;

    public String macro() {
        return "{{" + name() + "}}";
    }
}
