/*
 * Mutes the host's player on tap and swaps the volume icons so the closed-volume image replaces
 * the open one, reversing HidePanelClickListener.
 */
package com.velrovo.naga.plugin.ads.reward.ui;

import android.view.View;


public class ShowPanelClickListener implements View.OnClickListener {

    public final RewardVideoView2 host;

    public ShowPanelClickListener(RewardVideoView2 host) {
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        host.openVolumeImage.setVisibility(View.GONE);
        host.closeVolumeImage.setVisibility(View.VISIBLE);
        host.videoContainer.getPlayer().setMute(
                true);
    }
}
