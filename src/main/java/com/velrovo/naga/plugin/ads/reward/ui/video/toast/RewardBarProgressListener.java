/*
 * Mirrors the app download on the reward bar's call-to-action button. It shows progress while
 * active, a continue label when paused, and the ad's button text on failure, then install or open
 * labels at the end. After install, it stores the launch uri on the bar's CtaController so the
 * next tap opens the app.
 */
package com.velrovo.naga.plugin.ads.reward.ui.video.toast;

import com.velrovo.naga.plugin.ads.AdsUtils;
import com.velrovo.naga.plugin.ads.creative.reward.download.DownloadStatusListener;
import com.velrovo.naga.plugin.ads.model.bean.AdItem;
import com.velrovo.naga.plugin.ads.reward.ui.widget.ProgressButton;

/**
 * Shows the app download on the reward bar's call to action.
 */
public class RewardBarProgressListener extends DownloadStatusListener {
    public final RewardBarView barView;
    public final ProgressButton button;
    public final AdItem adItem;

    public RewardBarProgressListener(RewardBarView barView, ProgressButton button, AdItem adItem) {
        this.barView = barView;
        this.button = button;
        this.adItem = adItem;
    }

    private String label(String name) {
        return barView.getResources().getString(barView.resources.string().idOf(name));
    }

    @Override
    public void onDownloadActive(long totalBytes, long currentBytes, String packageName) {
        button.setProgress(AdsUtils.percent(currentBytes, totalBytes));
    }

    @Override
    public void onDownloadPaused(long totalBytes, long currentBytes, String packageName) {
        // The paused percentage stays on the button under the continue label.
        button.setVisualProgress(AdsUtils.percent(currentBytes, totalBytes));
        button.setText(label("__naga__creative_continue_download"));
    }

    @Override
    public void onDownloadFailed(long totalBytes, long currentBytes, String packageName) {
        // Failure goes back to the ad's own call-to-action text.
        button.setText(adItem.content.buttonText);
        button.finishProgress();
    }

    @Override
    public void onDownloadFinished(long totalBytes, String packageName) {
        button.setText(label("__naga__creative_install_app"));
        button.finishProgress();
    }

    @Override
    public void onInstalled(String packageName, String launchUri) {
        // The next tap then opens the app instead of toggling the download.
        barView.ctaController.launchUri = launchUri;
        button.setText(label("__naga__creative_open_app"));
        button.finishProgress();
    }
}
