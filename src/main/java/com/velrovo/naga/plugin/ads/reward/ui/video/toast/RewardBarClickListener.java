/*
 * Opens the ad's landing page on a tap of the reward bar, reported under the "reward_bar" area.
 */
package com.velrovo.naga.plugin.ads.reward.ui.video.toast;

import android.view.View;

import com.velrovo.naga.plugin.ads.reward.ui.RewardVideoView2;

/**
 * A tap on the reward bar opens the ad's landing page.
 */
public class RewardBarClickListener implements View.OnClickListener {
    public final RewardBarView barView;

    public RewardBarClickListener(RewardBarView barView) {
        this.barView = barView;
    }

    @Override
    public void onClick(View v) {
        RewardVideoView2 host = barView.host();
        // The touch points saved by RewardBarTouchListener go to the host before the page opens.
        host.clickPoints = barView.touchPoints;
        host.openClickUrl(barView.session.adItem.content.landingUrl, "reward_bar");
    }
}
