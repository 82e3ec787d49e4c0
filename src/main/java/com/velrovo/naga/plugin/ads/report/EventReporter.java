/*
 * Uses one shared instance. It builds the ad's standard parameters from the ReportContext and adds
 * the type's code and message as error_code and error_msg. The JSON is reported under the event
 * key AdsUtils derives from the code argument, which is separate from type.code.
 */
package com.velrovo.naga.plugin.ads.report;

import com.velrovo.naga.plugin.ads.AdsUtils;
import com.velrovo.naga.plugin.ads.data.track.TrackParams;

import java.util.Map;

import org.json.JSONObject;

/**
 * Reports errors of an ad with its standard parameters.
 */
public class EventReporter {
    private static final EventReporter INSTANCE = new EventReporter();

    public static EventReporter getInstance() {
        return INSTANCE;
    }

    public void report(int code, ReportEventType type, ReportContext reportContext) {
        Map<String, Object> params = TrackParams.build(reportContext, null);
        params.put("error_code", type.code);
        params.put("error_msg", type.message);
        AdsUtils.report(AdsUtils.getEventKey(code), new JSONObject(params).toString());
    }
}
