/*
 * Turns download state into page events: each report method builds a JSON object with the current
 * and total byte counts and the ad id, then sends it through the target under a fixed event name.
 */
package com.velrovo.naga.plugin.ads.common.bridge;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports the download of an ad's app to its page.
 */
public class DownloadEventReporter {
    public final ReportTarget target;

    public DownloadEventReporter(ReportTarget target) {
        this.target = target;
    }

    public void reportStarted(String adId, long current, long total) {
        report("download_started", adId, current, total);
    }

    public void reportProgress(String adId, long current, long total) {
        report("download_progress", adId, current, total);
    }

    public void reportPaused(String adId, long current, long total) {
        report("download_paused", adId, current, total);
    }

    public void reportFailed(String adId, long current, long total) {
        report("download_failed", adId, current, total);
    }

    /**
     * Adds ad_id only when adId isn't null, so a null id leaves the key out instead of storing
     * JSON null.
     */
    public void appendInfo(JSONObject object, String adId) {
        if (adId != null) {
            try {
                object.put("ad_id", adId);
            } catch (JSONException ignored) {
            }
        }
    }

    /**
     * Example: reportProgress("a1", 50, 200) sends {"current":50,"total":200,"ad_id":"a1"} under
     * download_progress; the target must be a JsMessenger because of the cast below.
     */
    private void report(String event, String adId, long current, long total) {
        JSONObject object = new JSONObject();
        try {
            object.put("current", current);
            object.put("total", total);
        } catch (JSONException ignored) {
        }
        appendInfo(object, adId);
        ((JsMessenger) target).send(object.toString(), event);
    }
}
