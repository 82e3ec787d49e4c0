package com.velrovo.naga.plugin.ads.report;

import com.velrovo.naga.plugin.ads.config.RemoteConfig;
import com.velrovo.naga.plugin.ads.report.source.ClickSource;

/**
 * The tracking context of one click: the ad it belongs to, its url and source, and the ad's
 * download settings.
 */
public class TrackingParams {
    public final ReportContext tracker;
    public final String clickUrl;
    public final ClickSource source;
    public final RemoteConfig downloadConfig;

    public TrackingParams(ReportContext tracker, String clickUrl, ClickSource source) {
        this.tracker = tracker;
        this.clickUrl = clickUrl;
        this.source = source;
        this.downloadConfig = tracker.adItem.settings;
    }

    public static TrackingParams create(ReportContext tracker, String clickUrl, ClickSource source) {
        return new TrackingParams(tracker, clickUrl, source);
    }
}
