/*
 * Holds the immutable settings that a web ad page needs, gathered from the ad's content and its
 * remote settings. create reads display and app details, offers and the tag from the content. It
 * reads installer, notification, confirmation, tracking-level and attribution-window values from
 * the settings by key. It also builds tracking parameters marked as a web click.
 */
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

    /**
     * reportContext, its adItem, and the item's settings and content must all be non-null, or
     * create throws. Numeric values for missing keys are whatever RemoteConfig's getInt and
     * getLong return.
     */
    public static WebConfig create(ReportContext reportContext, String clickthroughUrl) {
        final RemoteConfig settings = reportContext.adItem.settings;
        final AdMedia adMedia = reportContext.adItem.content;
        return new WebConfig(
                adMedia.scriptUrl,
                adMedia.deeplink,
                settings.getInt("installer_agent"),
                settings.getInt("downloader_notify_type"),
                settings.getInt("downloader_confirm_policy"),
                settings.getInt("browser_tracking_level"),
                settings.getLong("attribution_time_window"),
                new AppInfo(
                        adMedia.appPkgLabel,
                        adMedia.appVersion,
                        adMedia.appDeveloper,
                        adMedia.appPrivacyUrl),
                TrackingParams.create(reportContext, clickthroughUrl, ClickSource.WEB),
                adMedia.clickthroughResources,
                adMedia.maxOffers,
                adMedia.tag
        );
    }


    public final String scriptUrl;
    public final DeferredDeeplink deeplink;
    public final int installerAgent;
    public final int downloadNotifyType;
    public final int downloadConfirmPolicy;
    public final int browserTrackingLevel;
    /**
     * Read with getLong from attribution_time_window, unlike the other settings, which are ints.
     */
    public final long attributionTimeWindow;

    public final AppInfo appInfo;
    /**
     * Carries the reportContext that WebTracker reports through and the downloadConfig that
     * BundleChecker uses to find the download manager.
     */
    public final TrackingParams trackingParams;

    /**
     * The content's clickthroughResources list, kept by reference rather than copied.
     */
    public final List<ClickthroughResource> offers;
    /**
     * Stored as given from the content; nothing in this class limits offers to this count.
     */
    public final int maxOffers;

    public final String tag;


    public WebConfig(
            String scriptUrl,
            DeferredDeeplink deeplink,
            int installerAgent,
            int downloadNotifyType,
            int downloadConfirmPolicy,
            int browserTrackingLevel,
            long attributionTimeWindow,
            AppInfo appInfo,
            TrackingParams trackingParams,
            List<ClickthroughResource> offers,
            int maxOffers,
            String tag
    ) {
        this.scriptUrl = scriptUrl;
        this.deeplink = deeplink;
        this.installerAgent = installerAgent;
        this.downloadNotifyType = downloadNotifyType;
        this.downloadConfirmPolicy = downloadConfirmPolicy;
        this.browserTrackingLevel = browserTrackingLevel;
        this.attributionTimeWindow = attributionTimeWindow;
        this.appInfo = appInfo;
        this.trackingParams = trackingParams;
        this.offers = offers;
        this.maxOffers = maxOffers;
        this.tag = tag;
    }
}
