package com.velrovo.naga.plugin.ads.core.ui.download;

/**
 * The download of an ad's app, as a page shows it.
 */
public interface DownloadCallback {
    void onIdle();

    void onStarted(long current, long total);

    void onProgress(long current, long total);

    void onPaused(long current, long total);

    void onFinished();

    void onInstalled();
}
