/*
 * Unmutes the host's player on tap and swaps the volume icons so the open-volume image shows and
 * the closed one is hidden.
 */
package com.velrovo.naga.plugin.ads.reward.ui;

import android.view.View;


public class HidePanelClickListener implements View.OnClickListener {

    public final RewardVideoView2 host;

    public HidePanelClickListener(RewardVideoView2 host) {
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        host.openVolumeImage.setVisibility(View.VISIBLE);
        host.closeVolumeImage.setVisibility(View.GONE);
        host.videoContainer.getPlayer().setMute(
                false);
    }
}
