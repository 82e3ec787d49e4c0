package com.velrovo.naga.plugin.ads.report;

import com.velrovo.naga.plugin.ads.model.bean.AdItem;

/**
 * The state of one ad from its load to its display.
 */
public class ReportContext {
    public AdItem adItem;
    public String requestId;
}
