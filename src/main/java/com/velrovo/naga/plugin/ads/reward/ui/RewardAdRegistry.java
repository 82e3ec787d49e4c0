/*
 * Keeps loaded rewarded video ads in one process-wide registry and adapts SDK listener callbacks
 * to host-side landing callbacks. A load listener numbers each loaded ad with a handle from
 * requestCounter, stores the ad in adCache under that handle, and hands the handle plus the ad's
 * JSON to the host. Failures report handle -1 with a message. A separate ad listener turns reward
 * results into host reward callbacks.
 */
package com.velrovo.naga.plugin.ads.reward.ui;

import com.velrovo.naga.ads.NagaAdLoader;
import com.velrovo.naga.ads.OpenExpectInfo;
import com.velrovo.naga.ads.RewardedVideoAd;
import com.velrovo.naga.plugin.ads.host.LandingLoadCallback;
import com.velrovo.naga.plugin.ads.host.LandingRewardCallback;
import com.velrovo.naga.plugin.ads.report.ReportContext;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class RewardAdRegistry {

    /**
     * Only onAdRewarded acts here, and the other ad events are ignored. The reward name and amount
     * it receives are not passed on.
     */
    public static class RewardAdListener implements RewardedVideoAd.AdListener {
        public final RewardCallback callback;

        public RewardAdListener(RewardCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onAdExposed() {
        }

        @Override
        public void onVideoComplete() {
        }

        @Override
        public void onVideoError() {
        }

        @Override
        public void onAdDismiss(OpenExpectInfo openExpectInfo) {
        }

        @Override
        public void onAdClicked() {
        }

        @Override
        public void onAdRewarded(boolean verified, String rewardName, int rewardAmount) {
            if (this.callback != null) {
                if (verified) {
                    ((LandingRewardCallback) this.callback).onReward(true, null);
                } else {
                    ((LandingRewardCallback) this.callback).onReward(false, "no reward");
                }
            }
        }
    }

    /**
     * LoadCallback, RewardCallback and ShowCallback declare no methods. The listeners cast them to
     * LandingLoadCallback or LandingRewardCallback before calling back.
     */
    public interface LoadCallback {
    }

    public interface RewardCallback {
    }

    public interface ShowCallback {
    }

    /**
     * This is an inner class, so every listener shares the enclosing registry's adCache and
     * requestCounter through RewardAdRegistry.this.
     */
    public class RewardedVideoLoadListener implements NagaAdLoader.RewardedVideoAdListener {
        public final LoadCallback callback;

        public RewardedVideoLoadListener(LoadCallback loadCallback) {
            this.callback = loadCallback;
        }

        /**
         * Errors go back with handle -1, and the message is the code, a space and the SDK text.
         * For example, code 3 with "timeout" gives "3 timeout".
         */
        @Override
        public void onError(int code, String message) {
            ((LandingLoadCallback) this.callback).onLoaded(null, -1, String.valueOf(code) + ' ' + message);
        }

        @Override
        public void onRewardedVideoAdCached() {
        }

        @Override
        public void onRewardedVideoAdLoaded(RewardedVideoAd rewardedVideoAd) {
            if (rewardedVideoAd instanceof NagaRewardedVideoAd) {
                String json;
                ReportContext reportContext = ((NagaRewardedVideoAd) rewardedVideoAd).reportContext;
                if (reportContext != null) {
                    json = reportContext.adItem.json;
                    // If the raw JSON does not parse, json keeps the raw string without req_id.
                    try {
                        JSONObject object = new JSONObject(json);
                        object.put("req_id", reportContext.requestId);
                        json = object.toString();
                    } catch (JSONException e) {
                    }
                } else {
                    json = null;
                }
                // getAndAdd(1) returns the value before the increment, so handles start at 0 and
                // count up: the first load gets 0 and the next gets 1. The atomic counter keeps
                // handles distinct when loads finish on different threads.
                int handle = RewardAdRegistry.this.requestCounter.getAndAdd(1);
                RewardAdRegistry.this.adCache.put(handle, rewardedVideoAd);
                ((LandingLoadCallback) this.callback).onLoaded(json, handle, null);
                return;
            }
            ((LandingLoadCallback) this.callback).onLoaded(null, -1, " sdk error");
        }
    }

    public static final RewardAdRegistry instance = new RewardAdRegistry();
    public Map<Integer, RewardedVideoAd> adCache = Collections.synchronizedMap(new HashMap<>());
    public AtomicInteger requestCounter = new AtomicInteger(0);
}
