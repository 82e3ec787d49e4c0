package com.velrovo.naga.plugin.ads.core.loader;

import android.content.Context;

import com.velrovo.naga.ads.InterstitialAd;
import com.velrovo.naga.plugin.ads.AdsContext;
import com.velrovo.naga.plugin.ads.attribution.Attribution;
import com.velrovo.naga.plugin.ads.interstitial.InterstitialAdImpl;
import com.velrovo.naga.plugin.ads.model.bean.AdItem;
import com.velrovo.naga.plugin.ads.parse.ResponseParser;
import com.velrovo.naga.plugin.ads.report.ReportContext;
import com.velrovo.naga.plugini.PluginX;

import java.util.ArrayList;
import java.util.List;

/**
 * The plug-in's start: the host hands in the ad service's response and gets its ads.
 */
public class AdLoader {
    public final Context context;

    public AdLoader(Context context) {
        this.context = context;
        AdsContext.init(context);
        PluginX.init(context);
        Attribution.init(context.getApplicationContext());
    }

    /**
     * One context per ad of the response; a malformed response is thrown.
     */
    public List<ReportContext> parse(String requestId, String body) {
        ReportContext failures = new ReportContext();
        failures.requestId = requestId;
        List<ReportContext> ads = new ArrayList<>();
        for (AdItem adItem : new ResponseParser(failures).parseResponse(body).ads) {
            ReportContext reportContext = new ReportContext();
            reportContext.requestId = requestId;
            reportContext.adItem = adItem;
            ads.add(reportContext);
        }
        return ads;
    }

    public List<InterstitialAd> loadInterstitialAds(String requestId, String body) {
        List<InterstitialAd> ads = new ArrayList<>();
        for (ReportContext reportContext : parse(requestId, body)) {
            ads.add(new InterstitialAdImpl(reportContext));
        }
        return ads;
    }
}
