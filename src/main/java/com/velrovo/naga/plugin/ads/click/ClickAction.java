package com.velrovo.naga.plugin.ads.click;

/**
 * What a click on an ad does.
 */
public enum ClickAction {
    BROWSER,
    DEEPLINK,
    DOWNLOAD
}
