/*
 * Turns download lifecycle callbacks into messages for the page. Start, progress and pause go
 * through DownloadEventReporter with no extra info. Finish and install build a JSON object with
 * appendInfo and send it through the reporter's target, which must be a JsMessenger.
 */
package com.velrovo.naga.plugin.ads.webbridge2;

import org.json.JSONObject;

import com.velrovo.naga.plugin.ads.common.bridge.DownloadEventReporter;
import com.velrovo.naga.plugin.ads.common.bridge.JsMessenger;
import com.velrovo.naga.plugin.ads.core.ui.download.DownloadCallback;

public class DownloadReporter implements DownloadCallback {
    public final DownloadEventReporter reporter;

    public DownloadReporter(DownloadEventReporter reporter) {
        this.reporter = reporter;
    }

    @Override
    public void onIdle() {
    }

    @Override
    public void onStarted(long current, long total) {
        reporter.reportStarted(null, current, total);
    }

    @Override
    public void onProgress(long current, long total) {
        reporter.reportProgress(null, current, total);
    }

    @Override
    public void onPaused(long current, long total) {
        reporter.reportPaused(null, current, total);
    }

    @Override
    public void onFinished() {
        JSONObject object = new JSONObject();
        // Only the fields appendInfo adds are sent; the event name goes as the action
        // download_finished, and onInstalled does the same with app_installed.
        reporter.appendInfo(object, null);
        ((JsMessenger) reporter.target).send(object.toString(), "download_finished");
    }

    @Override
    public void onInstalled() {
        JSONObject object = new JSONObject();
        reporter.appendInfo(object, null);
        ((JsMessenger) reporter.target).send(object.toString(), "app_installed");
    }
}
