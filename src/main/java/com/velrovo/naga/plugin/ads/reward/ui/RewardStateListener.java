package com.velrovo.naga.plugin.ads.reward.ui;

import com.velrovo.naga.plugin.ads.creative.reward.ui.action.StateListener;

/**
 * Keeps a reference to the host view and overrides no StateListener methods.
 */
public class RewardStateListener implements StateListener {

    public final RewardVideoView2 host;

    public RewardStateListener(RewardVideoView2 host) {
        this.host = host;
    }
}
