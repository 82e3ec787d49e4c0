package com.velrovo.naga.plugin.ads.core.loader;

import android.content.Context;

import com.velrovo.naga.ads.InterstitialAd;
import com.velrovo.naga.ads.NagaAdLoader;
import com.velrovo.naga.plugin.ads.AdsContext;
import com.velrovo.naga.plugin.ads.attribution.Attribution;
import com.velrovo.naga.plugin.ads.config.ConfigManager;
import com.velrovo.naga.plugin.ads.config.RemoteConfig;
import com.velrovo.naga.plugin.ads.core.ui.express.AdController;
import com.velrovo.naga.plugin.ads.core.ui.express.ExpressAd;
import com.velrovo.naga.plugin.ads.interstitial.InterstitialAdImpl;
import com.velrovo.naga.plugin.ads.model.bean.AdItem;
import com.velrovo.naga.plugin.ads.parse.ResponseParser;
import com.velrovo.naga.plugin.ads.report.ReportContext;
import com.velrovo.naga.plugin.ads.reward.RewardInfo;
import com.velrovo.naga.plugin.ads.reward.ui.NagaRewardedVideoAd;
import com.velrovo.naga.plugini.PluginX;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The plug-in's start: the host hands in the ad service's response and gets its ads.
 */
public class AdLoader {
    /**
     * Hears once whether an express ad rendered.
     */
    public interface RenderListener extends AdController.RenderCallback {
        void onRenderResult(boolean success);
    }

    public final Context context;

    public AdLoader(Context context) {
        this.context = context;
        AdsContext.init(context);
        PluginX.init(context);
        Attribution.init(context.getApplicationContext());
    }

    /**
     * The process-wide settings every ad falls back to, as a JSON object.
     */
    public void setSettings(JSONObject settings) {
        ConfigManager.getInstance().setConfig(new RemoteConfig(settings));
    }

    /**
     * One context per ad of the response, none when it has no "ads"; a malformed response is thrown.
     */
    public List<ReportContext> parse(String requestId, String body) {
        ReportContext failures = new ReportContext();
        failures.requestId = requestId;
        List<ReportContext> ads = new ArrayList<>();
        List<AdItem> adItems = new ResponseParser(failures).parseResponse(body).ads;
        if (adItems == null) {
            return ads;
        }
        for (AdItem adItem : adItems) {
            ReportContext reportContext = new ReportContext();
            reportContext.requestId = requestId;
            reportContext.adItem = adItem;
            ads.add(reportContext);
        }
        return ads;
    }

    /**
     * Hands each rewarded video of the response to the listener; an error when there is none.
     * The request's reward, when it has one, overrides the ads' own, its seconds their reward timer.
     */
    public void loadRewardedVideoAds(String requestId, RewardInfo reward, String body,
                                     NagaAdLoader.RewardedVideoAdListener listener) {
        List<ReportContext> ads;
        try {
            ads = parse(requestId, body);
        } catch (Exception e) {
            listener.onError(1, "bad response: " + e.getMessage());
            return;
        }
        if (ads.isEmpty()) {
            listener.onError(2, "no ad");
        }
        for (ReportContext reportContext : ads) {
            reportContext.rewardSetting = reward;
            if (reward != null && reportContext.adItem.content != null) {
                reportContext.adItem.content.rewardSetting = reward;
            }
            listener.onRewardedVideoAdLoaded(new NagaRewardedVideoAd(reportContext));
        }
    }

    public List<ExpressAd> loadExpressAds(String requestId, String body) {
        List<ExpressAd> ads = new ArrayList<>();
        for (ReportContext reportContext : parse(requestId, body)) {
            ads.add(new ExpressAd(reportContext));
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
