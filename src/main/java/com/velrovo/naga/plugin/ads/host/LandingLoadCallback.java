package com.velrovo.naga.plugin.ads.host;

import com.velrovo.naga.plugin.ads.reward.ui.RewardAdRegistry;

/**
 * Implemented by the host: hears of a rewarded ad loaded for a landing page.
 */
public interface LandingLoadCallback extends RewardAdRegistry.LoadCallback {
    /**
     * @param adJson the raw ad with its req_id, or null on error
     * @param handle the ad's handle in the registry, or -1 on error
     */
    void onLoaded(String adJson, int handle, String error);
}
