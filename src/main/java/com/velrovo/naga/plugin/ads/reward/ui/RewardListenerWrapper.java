package com.velrovo.naga.plugin.ads.reward.ui;

import com.velrovo.naga.ads.RewardedVideoAd;
import com.velrovo.naga.plugin.ads.formats.web.base.AdStateListener;

/**
 * Passes a rewarded video's events on to the app's listener, when it has one.
 */
public class RewardListenerWrapper implements AdStateListener {
    public RewardedVideoAd.AdListener adListener;

    @Override
    public void onExposed() {
        if (adListener != null) {
            adListener.onAdExposed();
        }
    }

    @Override
    public void onClicked() {
        if (adListener != null) {
            adListener.onAdClicked();
        }
    }
}
