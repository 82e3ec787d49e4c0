package com.velrovo.naga.plugin.ads.formats.web.base;

/**
 * Hears of an ad's exposure and clicks.
 */
public interface AdStateListener {
    void onExposed();

    void onClicked();
}
