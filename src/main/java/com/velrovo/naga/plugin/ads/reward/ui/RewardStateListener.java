package com.velrovo.naga.plugin.ads.reward.ui;

import com.velrovo.naga.plugin.ads.reward.ui.video.toast.RewardBarListener;

/**
 * Keeps a reference to the host view and overrides no RewardBarListener methods.
 */
public class RewardStateListener implements RewardBarListener {

    public final RewardVideoView2 host;

    public RewardStateListener(RewardVideoView2 host) {
        this.host = host;
    }
}
