/*
 * Builds the common key map for ad reports, in insertion order: request id, then position, piid
 * and raw ad json, then one t_ entry per recorded event, then the caller's extras. A null context
 * gives only the extras.
 */
package com.velrovo.naga.plugin.ads.data.track;

import com.velrovo.naga.plugin.ads.model.bean.AdItem;
import com.velrovo.naga.plugin.ads.report.ReportContext;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The standard parameters of a report about one ad.
 */
public final class TrackParams {
    private TrackParams() {
    }

    public static Map<String, Object> build(ReportContext reportContext, Map<String, ?> extra) {
        Map<String, Object> params = new LinkedHashMap<>();
        if (reportContext != null) {
            params.put("req_id", reportContext.requestId);
            AdItem adItem = reportContext.adItem;
            if (adItem != null) {
                params.put("position", adItem.position);
                params.put("piid", adItem.piid);
                params.put("ad", adItem.json);
            }
            // Events are iterated under the lock of their own list. An event name recorded twice
            // keeps its later value; for example, render at 10 and then at 20 gives t_render=20.
            synchronized (reportContext.events) {
                for (String[] event : reportContext.events) {
                    params.put("t_" + event[0], event[1]);
                }
            }
        }
        if (extra != null) {
            // Extras are added last, so any key they share with the standard entries replaces that
            // entry.
            params.putAll(extra);
        }
        return params;
    }
}
