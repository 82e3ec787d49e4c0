package com.velrovo.naga.plugin.ads.formats.web.base;

import com.velrovo.naga.plugin.ads.report.ReportContext;

/**
 * An ad handed out to the host.
 */
public abstract class BaseAd {
    public ReportContext reportContext;

    public BaseAd(ReportContext reportContext) {
        this.reportContext = reportContext;
    }
}
