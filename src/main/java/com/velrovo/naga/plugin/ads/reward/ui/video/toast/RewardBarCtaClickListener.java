/*
 * Handles the reward bar's call to action. Download ads are reported as a click and handed to the
 * bar's CtaController; any other ad opens its landing page.
 */
package com.velrovo.naga.plugin.ads.reward.ui.video.toast;

import android.text.TextUtils;
import android.view.View;

import com.velrovo.naga.plugin.ads.model.bean.AdItem;
import com.velrovo.naga.plugin.ads.reward.ui.RewardVideoView2;
import com.velrovo.naga.plugin.ads.reward.ui.widget.ProgressButton;

/**
 * The reward bar's call to action: a download ad downloads its app, any other opens its url.
 */
public class RewardBarCtaClickListener implements View.OnClickListener {
    public final RewardBarView barView;
    public final AdItem adItem;
    public final ProgressButton button;

    public RewardBarCtaClickListener(RewardBarView barView, AdItem adItem, ProgressButton button) {
        this.barView = barView;
        this.adItem = adItem;
        this.button = button;
    }

    @Override
    public void onClick(View v) {
        RewardVideoView2 host = barView.host();
        // Touch points are handed over first, so the host has where the bar was hit.
        host.clickPoints = barView.touchPoints;
        int interactionType = adItem.content.interactionType;
        // Type 1 to 3 with a non-empty download url; anything else, including type 2 without a
        // url, goes to openClickUrl.
        if (interactionType >= 1 && interactionType <= 3 && !TextUtils.isEmpty(adItem.content.downloadUrl)) {
            host.reportClick("reward_bar");
            // The controller toggles the download or, once the app is installed, opens it.
            barView.ctaController.startDownload(button);
        } else {
            host.openClickUrl(adItem.content.landingUrl, "reward_bar");
        }
    }
}
