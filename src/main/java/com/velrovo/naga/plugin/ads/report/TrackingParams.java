package com.velrovo.naga.plugin.ads.report;

import com.velrovo.naga.plugin.ads.config.RemoteConfig;
import com.velrovo.naga.plugin.ads.report.source.ClickSource;

/**
 * The tracking context of one click: the ad it belongs to, its url and source, and the ad's
 * download settings.
 */
public class TrackingParams {
    public final ReportContext reportContext;
    public final String clickUrl;
    public final ClickSource source;
    public final RemoteConfig downloadConfig;

    public TrackingParams(ReportContext reportContext, String clickUrl, ClickSource source) {
        this.reportContext = reportContext;
        this.clickUrl = clickUrl;
        this.source = source;
        this.downloadConfig = reportContext.adItem.settings;
    }

    public static TrackingParams create(ReportContext reportContext, String clickUrl, ClickSource source) {
        return new TrackingParams(reportContext, clickUrl, source);
    }
}
