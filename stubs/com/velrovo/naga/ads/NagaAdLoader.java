// Stand-in for the host SDK's NagaAdLoader: only the listener type the plug-in implements.
package com.velrovo.naga.ads;

public interface NagaAdLoader {
    interface RewardedVideoAdListener {
        void onError(int code, String message);

        void onRewardedVideoAdCached();

        void onRewardedVideoAdLoaded(RewardedVideoAd ad);
    }
}
