package com.velrovo.naga.plugin.ads.host;

import com.velrovo.naga.plugin.ads.reward.ui.RewardAdRegistry;

/**
 * Implemented by the host: hears whether a landing page's rewarded ad paid out.
 */
public interface LandingRewardCallback extends RewardAdRegistry.RewardCallback {
    void onReward(boolean rewarded, String error);
}
