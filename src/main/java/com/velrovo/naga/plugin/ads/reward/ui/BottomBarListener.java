package com.velrovo.naga.plugin.ads.reward.ui;

import android.view.View;

import com.velrovo.naga.plugin.ads.reward.ui.widget.CtaButtonView;
import com.velrovo.naga.plugin.ads.reward.ui.widget.DownloadBarView;

/**
 * Taps on the download bar: its call to action downloads the app when the ad has one, and the
 * bar opens the landing page (only its icon, title and description when clickOnImage is 1).
 */
public class BottomBarListener implements View.OnClickListener {
    public final RewardVideoView2 host;
    public final int clickOnImage;

    public BottomBarListener(RewardVideoView2 host, int clickOnImage) {
        this.host = host;
        this.clickOnImage = clickOnImage;
    }

    @Override
    public void onClick(View v) {
        if (v instanceof CtaButtonView && host.advanceBarController != null) {
            host.reportClick("bar");
            host.advanceBarController.startDownload();
        } else if (!(v instanceof DownloadBarView) || clickOnImage != 1) {
            host.openClickUrl(host.adItem.content.landingUrl, "bar");
        }
    }
}
