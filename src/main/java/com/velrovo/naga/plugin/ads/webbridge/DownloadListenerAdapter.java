package com.velrovo.naga.plugin.ads.webbridge;

import android.content.Context;

import com.velrovo.naga.ads.AppDownloadListener;
import com.velrovo.naga.plugin.ads.AdsUtils;
import com.velrovo.naga.plugin.ads.common.bridge.DownloadEventReporter;
import com.velrovo.naga.plugin.ads.common.bridge.JsMessenger;
import com.velrovo.naga.plugin.ads.download.DownloadTask;

import org.json.JSONObject;

/**
 * Relays one ad's download events to a web page through the reporter. Progress, pause and failure
 * pass byte counts with the ad id. Finish and install each build a JSON object with the reporter's
 * info for the ad. They then send it under a named event to the reporter's target. Every callback
 * does nothing when the reporter is null.
 */
public class DownloadListenerAdapter implements AppDownloadListener {
    public final DownloadEventReporter callback;
    public final String adId;
    public final String url;
    public DownloadTask downloadTask;

    public DownloadListenerAdapter(String adId, String url, int chainId, Context context, DownloadEventReporter callback) {
        this.adId = adId;
        this.url = url;
        downloadTask = AdsUtils.getDownloadTask(chainId, context);
        this.callback = callback;
    }

    /**
     * Idle events are not forwarded.
     */
    @Override
    public void onIdle() {

    }

    @Override
    public void onDownloadActive(long total, long current, String fileName) {
        if (callback!=null) {
            this.callback.reportProgress(adId, current, total);
        }
    }

    @Override
    public void onDownloadPaused(long total, long current, String fileName) {
        if (callback!=null) {
            this.callback.reportPaused(adId, current, total);
        }
    }

    @Override
    public void onDownloadFailed(long total, long current, String fileName) {
        if (callback!=null) {
            this.callback.reportFailed(adId, current, total);
        }
    }

    @Override
    public void onDownloadFinished(long total, String fileName) {
        if (callback!=null) {
            JSONObject object = new JSONObject();
            this.callback.appendInfo(object, adId);
            ((JsMessenger) this.callback.target).send(object.toString(), "download_finished");
        }
    }

    @Override
    public void onInstalled(String packageName, String launchUri) {
        if (callback!=null) {
            JSONObject object = new JSONObject();
            this.callback.appendInfo(object, adId);
            ((JsMessenger) this.callback.target).send(object.toString(), "app_installed");
        }
    }
}
