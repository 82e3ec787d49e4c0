/*
 * Each call to report sends a deeplink report made of the ad's standard track params plus the url,
 * area and result code given. One flag per tracker ensures the ad's deeplink tracking request is
 * sent at most once, however many results are reported.
 */
package com.velrovo.naga.plugin.ads.data.track;

import com.velrovo.naga.plugin.ads.AdsUtils;
import com.velrovo.naga.plugin.ads.model.bean.Deeplink;
import com.velrovo.naga.plugin.ads.network.tracking.RequestBuilder;
import com.velrovo.naga.plugin.ads.report.ReportContext;

import java.util.Map;

import org.json.JSONObject;

/**
 * Reports the results of an ad's deeplink: 1 started, 4 installed app opened, negative on
 * failure. A started link fires the deeplink's tracking urls once.
 */
public class DeeplinkTracker {
    public final ReportContext reportContext;
    public final String url;
    public boolean tracked;

    public DeeplinkTracker(ReportContext reportContext, String url) {
        this.reportContext = reportContext;
        this.url = url;
    }

    public static DeeplinkTracker create(ReportContext reportContext, String url) {
        return new DeeplinkTracker(reportContext, url);
    }

    public void report(String url, String area, int code) {
        Map<String, Object> params = TrackParams.build(reportContext, null);
        params.put("url", url);
        params.put("area", area);
        params.put("code", code);
        AdsUtils.report("deeplink", new JSONObject(params).toString());
        Deeplink deeplink = reportContext.adItem.content.deeplink;
        // Any positive code qualifies, so both 1 and 4 do. The first one sends the tracking
        // request, and later ones only send the report. With no deeplink or no tracking urls the
        // flag stays false.
        if (code > 0 && !tracked && deeplink != null && deeplink.tracking != null) {
            tracked = true;
            new RequestBuilder(deeplink.tracking).send();
        }
    }
}
