package com.velrovo.naga.plugin.ads.session;

import com.velrovo.naga.plugin.ads.AdsUtils;
import com.velrovo.naga.plugin.ads.data.track.TrackParams;
import com.velrovo.naga.plugin.ads.report.ReportContext;

import java.util.Map;

import org.json.JSONObject;

/**
 * Reports a tap on a rewarded video's close button: 0 during the video, 1 on the end card.
 */
public class CloseReporter {
    private static final CloseReporter INSTANCE = new CloseReporter();

    public static CloseReporter getInstance() {
        return INSTANCE;
    }

    public void report(int closeType, ReportContext reportContext) {
        Map<String, Object> params = TrackParams.build(reportContext, null);
        params.put("close_type", closeType);
        AdsUtils.report("close", new JSONObject(params).toString());
    }
}
