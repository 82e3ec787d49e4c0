// Stand-in for the host SDK's RewardedVideoAd interface (the host that loads this plug-in is not here).
package com.velrovo.naga.ads;

import android.app.Activity;

public interface RewardedVideoAd {
    interface AdListener {
        void onAdExposed();

        void onVideoComplete();

        void onVideoError();

        void onAdDismiss(OpenExpectInfo openExpectInfo);

        void onAdClicked();

        void onAdRewarded(boolean verified, String rewardName, int rewardAmount);
    }

    void setAdListener(AdListener listener);

    void show(Activity activity);
}
