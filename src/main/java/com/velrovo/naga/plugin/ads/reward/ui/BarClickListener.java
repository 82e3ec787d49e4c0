/*
 * Handles a tap on the call-to-action bar. Download creatives (interaction type 1 to 3 with a
 * non-empty download URL) report a "bar" click and start the download through the host's CTA
 * controller. Any other creative opens the landing URL instead.
 */
package com.velrovo.naga.plugin.ads.reward.ui;

import android.text.TextUtils;
import android.view.View;

import com.velrovo.naga.plugin.ads.reward.ui.widget.ProgressButton;

public class BarClickListener implements View.OnClickListener {

    public final RewardVideoView2 host;
    public final ProgressButton barView;

    public BarClickListener(RewardVideoView2 host, ProgressButton barView) {
        this.host = host;
        this.barView = barView;
    }

    @Override
    public void onClick(View v) {
        if (host.adItem
                .content.interactionType > 0 && host.adItem.content.interactionType <= 3 && !TextUtils.isEmpty(
                        host.adItem.content.downloadUrl)) {
            host.reportClick(
                    "bar");
            // The controller may be null; the click is then still reported, but no download
            // starts.
            if (host.ctaBarController != null) {
                host.ctaBarController.startDownload(
                        barView);
            }
        } else {
            host.openClickUrl(
                    host.adItem.content.landingUrl,
                    "bar");
        }
    }
}
