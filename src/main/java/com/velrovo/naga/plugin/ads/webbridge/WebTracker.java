/*
 * Reports web page events for one ad through the config's report context, tagging each with appId.
 * report does nothing without a config. reportedCodes is shared with DownloadProgressCallback,
 * which uses it to send each timing code only once.
 */
package com.velrovo.naga.plugin.ads.webbridge;

import com.velrovo.naga.plugin.ads.AdsUtils;
import com.velrovo.naga.plugin.ads.network.web.timing.ElapsedTimer;

import java.util.ArrayList;
import java.util.List;

public class WebTracker implements WebStateListener {
    public int status = 0;
    public ElapsedTimer timer;
    public WebConfig config;
    public List<Integer> reportedCodes = new ArrayList<>();
    public String appId;

    public WebTracker(WebConfig config) {
        this.config = config;
    }

    public void report(int code) {
        if (this.config != null) {
            AdsUtils.reportEvent(this.config.trackingParams.reportContext, code, appId, null);
        }
    }

}
