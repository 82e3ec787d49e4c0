package com.velrovo.naga.plugin.ads.webbridge;

import com.velrovo.naga.plugin.ads.config.RemoteConfig;
import com.velrovo.naga.plugin.ads.model.bean.AdMedia;
import com.velrovo.naga.plugin.ads.model.bean.ClickthroughResource;
import com.velrovo.naga.plugin.ads.model.bean.DeferredDeeplink;
import com.velrovo.naga.plugin.ads.download.AppInfo;
import com.velrovo.naga.plugin.ads.report.ReportContext;
import com.velrovo.naga.plugin.ads.report.TrackingParams;
import com.velrovo.naga.plugin.ads.report.source.ClickSource;

import java.util.List;

public class WebConfig {

    public static WebConfig create(ReportContext impressContext, String clickthroughId) {
        final RemoteConfig fetchedConfig = impressContext.adItem.settings;
        final AdMedia adMedia = impressContext.adItem.content;
        return new WebConfig(
                adMedia.scriptUrl,
                adMedia.deeplink,
                fetchedConfig.getInt("installer_agent"),
                fetchedConfig.getInt("downloader_notify_type"),
                fetchedConfig.getInt("downloader_confirm_policy"),
                fetchedConfig.getInt("browser_tracking_level"),
                fetchedConfig.getLong("attribution_time_window"),
                new AppInfo(
                        adMedia.appPkgLabel,
                        adMedia.appVersion,
                        adMedia.appDeveloper,
                        adMedia.appPrivacyUrl),
                TrackingParams.create(impressContext, clickthroughId, ClickSource.WEB),
                adMedia.clickthroughResources,
                adMedia.maxOffers,
                adMedia.tag
        );
    }


    public final String scriptUrl;
    public final DeferredDeeplink adTarget;
    public final int installerAgent;
    public final int downloadNotifyType;
    public final int downloadConfirmPolicy;
    public final int browserTrackingLevel;
    public final long attributionTimeWindow;

    public final AppInfo deviceInfo;
    public final TrackingParams trackingParams;

    public final List<ClickthroughResource> offers;
    public final int maxOffers;

    public final String tag;


    public WebConfig(
            String scriptUrl,
            DeferredDeeplink adTarget,
            int installerAgent,
            int downloadNotifyType,
            int downloadConfirmPolicy,
            int browserTrackingLevel,
            long attributionTimeWindow,
            AppInfo deviceInfo,
            TrackingParams trackingParams,
            List<ClickthroughResource> offers,
            int maxOffers,
            String tag
    ) {
        this.scriptUrl = scriptUrl;
        this.adTarget = adTarget;
        this.installerAgent = installerAgent;
        this.downloadNotifyType = downloadNotifyType;
        this.downloadConfirmPolicy = downloadConfirmPolicy;
        this.browserTrackingLevel = browserTrackingLevel;
        this.attributionTimeWindow = attributionTimeWindow;
        this.deviceInfo = deviceInfo;
        this.trackingParams = trackingParams;
        this.offers = offers;
        this.maxOffers = maxOffers;
        this.tag = tag;
    }
}
