package com.velrovo.naga.plugin.ads.formats.web.page.handler;

import android.content.Context;
import android.os.SystemClock;

import com.velrovo.naga.plugin.ads.data.track.DeeplinkTracker;
import com.velrovo.naga.plugin.ads.report.ReportContext;

/**
 * Does what an ad's page asks through its bridge: deeplinks and their results, interactions.
 */
public class WebPageController implements WebPageListener {
    public final ReportContext reportContext;
    public final Context context;
    public DeeplinkTracker deeplinkTracker;
    public boolean autoClose;

    public WebPageController(ReportContext reportContext, Context context) {
        this.reportContext = reportContext;
        this.context = context;
    }

    @Override
    public void setAutoClose(boolean autoClose) {
        this.autoClose = autoClose;
    }

    public void reportDeeplinkResult(String url, String area, int code) {
        if (deeplinkTracker != null) {
            deeplinkTracker.report(url, area, code);
        }
    }

    /**
     * The user acted on the page: a click of the ad.
     */
    public void onInteraction() {
        reportContext.recordEvent("interaction", String.valueOf(SystemClock.elapsedRealtime()));
        if (reportContext.listener != null) {
            reportContext.listener.onClicked();
        }
    }
}
