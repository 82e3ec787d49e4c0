/*
 * Binds one page callback to the download task for the ad's url. That task comes from the download
 * manager and is shared by everyone using the same url. The constructor registers this object as a
 * task listener, so destroy must be called before the task stops holding and calling it.
 * startDownload toggles the task between running and paused. Task events arrive on the main thread
 * and are turned into the callback's events, with current bytes passed before total bytes.
 */
package com.velrovo.naga.plugin.ads.creative.reward.download;

import android.content.Context;

import com.velrovo.naga.plugin.ads.AdsUtils;
import com.velrovo.naga.plugin.ads.core.ui.download.DownloadCallback;
import com.velrovo.naga.plugin.ads.download.DownloadTask;
import com.velrovo.naga.plugin.ads.model.bean.AdMedia;
import com.velrovo.naga.plugin.ads.report.ReportContext;

/**
 * The app download of a download ad's page: starts or pauses it, and passes its events on to
 * the page's callback.
 */
public class EndCardDownloadController extends DownloadStatusListener {
    public final DownloadCallback callback;
    public final DownloadTask task;
    /**
     * False until the first progress event after construction or after a failure. That first event
     * is sent as onStarted and later ones as onProgress. A pause does not reset it, so resuming
     * reports onProgress.
     */
    public boolean started;

    public EndCardDownloadController(Context context, DownloadCallback callback, ReportContext reportContext) {
        this.callback = callback;
        AdMedia media = reportContext.adItem.content;
        // Tasks are shared per url, so this download may already be running, finished or installed
        // when the page opens.
        task = AdsUtils.getDownloadManager(reportContext.adItem.settings, context)
                .getTask(media.downloadUrl, media.appPkgName);
        task.addListener(this);
    }

    public void startDownload() {
        task.toggle();
    }

    public void destroy() {
        task.removeListener(this);
    }

    @Override
    public void onIdle() {
        callback.onIdle();
    }

    @Override
    public void onDownloadActive(long totalBytes, long currentBytes, String packageName) {
        if (!started) {
            started = true;
            callback.onStarted(currentBytes, totalBytes);
        } else {
            callback.onProgress(currentBytes, totalBytes);
        }
    }

    @Override
    public void onDownloadPaused(long totalBytes, long currentBytes, String packageName) {
        callback.onPaused(currentBytes, totalBytes);
    }

    @Override
    public void onDownloadFailed(long totalBytes, long currentBytes, String packageName) {
        // Reset so that a retry after a failure is announced again through onStarted. The page is
        // shown the failed download as idle, ready to start.
        started = false;
        callback.onIdle();
    }

    @Override
    public void onDownloadFinished(long totalBytes, String packageName) {
        callback.onFinished();
    }

    @Override
    public void onInstalled(String packageName, String launchUri) {
        callback.onInstalled();
    }
}
