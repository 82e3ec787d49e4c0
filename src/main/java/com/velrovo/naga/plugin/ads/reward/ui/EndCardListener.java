/*
 * Turns the end-card page's web callbacks into actions on the hosting RewardVideoView2. Closing
 * completes the video, and events go to its report context. Url and call-to-action taps either
 * open pages or start the app download. The download controller is built on the first download tap
 * and kept for later taps, sending progress back to the end-card page.
 */
package com.velrovo.naga.plugin.ads.reward.ui;

import android.text.TextUtils;

import com.velrovo.naga.plugin.ads.common.bridge.DownloadEventReporter;
import com.velrovo.naga.plugin.ads.common.bridge.JsMessenger;
import com.velrovo.naga.plugin.ads.creative.reward.download.EndCardDownloadController;
import com.velrovo.naga.plugin.ads.creative.reward.ui.action.NoticeAction;
import com.velrovo.naga.plugin.ads.model.bean.AdMedia;
import com.velrovo.naga.plugin.ads.webbridge2.DownloadReporter;
import com.velrovo.naga.plugin.ads.webbridge2.WebViewCallback;

/**
 * What the end-card page of the native rewarded video does: close, clicks, the app download.
 */
public class EndCardListener implements WebViewCallback {
    /**
     * The rewarded video every callback acts on; set once at construction.
     */
    public final RewardVideoView2 host;
    /**
     * Null until the first download tap, then reused so every later tap drives the same
     * controller.
     */
    public EndCardDownloadController downloadController;

    public EndCardListener(RewardVideoView2 host) {
        this.host = host;
    }

    @Override
    public void onClose() {
        host.notifyCompletion();
    }

    @Override
    public void onEvent(String action, String extras) {
        host.reportContext.recordEvent(action, extras);
    }

    @Override
    public void onUrlClick(String url, String area) {
        // A null url from the page falls back to the ad's landing url.
        host.openClickUrl(url == null ? host.adItem.content.landingUrl : url, area);
    }

    @Override
    public void onWebLoaded() {
    }

    /**
     * The call to action of a download ad starts the app download, with its progress to the
     * page; any other opens the ad's url.
     */
    @Override
    public void onCtaClick(String area) {
        AdMedia media = host.adItem.content;
        // Interaction types 1 to 3 with a non-empty download url count as a download ad; type 2
        // with an empty url still opens the landing page.
        if (media.interactionType >= 1 && media.interactionType <= 3 && !TextUtils.isEmpty(media.downloadUrl)) {
            host.reportClick(area);
            if (downloadController == null) {
                // Progress goes through a messenger on the end-card web view, so the page itself
                // can show the download.
                downloadController = new EndCardDownloadController(host.context, new DownloadReporter(
                        new DownloadEventReporter(new JsMessenger(host.getEndCardWebView()))), host.reportContext);
            }
            downloadController.startDownload();
        } else {
            host.openClickUrl(media.landingUrl, area);
        }
    }

    @Override
    public void onClickNotice() {
        // Reported as a secondary click on the "toast" area before the notice action runs.
        host.reportSecondaryClick("toast");
        new NoticeAction(host.reportContext, host.context).perform();
    }

    @Override
    public void onPageVisible() {
    }
}
