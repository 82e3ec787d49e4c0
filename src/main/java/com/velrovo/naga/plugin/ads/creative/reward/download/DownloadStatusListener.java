/*
 * Makes each of the six download callbacks it overrides a no-op, so a subclass such as
 * EndCardDownloadController overrides only the ones it forwards.
 */
package com.velrovo.naga.plugin.ads.creative.reward.download;

import com.velrovo.naga.ads.AppDownloadListener;

/**
 * An app download listener that needs to handle only the events it is interested in.
 */
public abstract class DownloadStatusListener implements AppDownloadListener {
    @Override
    public void onIdle() {
    }

    /**
     * Progress arrives as total bytes, then current bytes. A subclass that forwards it may reorder
     * them, as the end card controller does.
     */
    @Override
    public void onDownloadActive(long totalBytes, long currentBytes, String packageName) {
    }

    @Override
    public void onDownloadPaused(long totalBytes, long currentBytes, String packageName) {
    }

    @Override
    public void onDownloadFailed(long totalBytes, long currentBytes, String packageName) {
    }

    @Override
    public void onDownloadFinished(long totalBytes, String packageName) {
    }

    @Override
    public void onInstalled(String packageName, String launchUri) {
    }
}
