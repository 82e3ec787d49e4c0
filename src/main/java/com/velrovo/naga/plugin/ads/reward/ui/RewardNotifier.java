/*
 * Posts the reward result to the app's listener on the activity's main thread. rewardName and
 * rewardAmount hold the reward that RewardVerifyTask reads.
 */
package com.velrovo.naga.plugin.ads.reward.ui;

import android.app.Activity;

/**
 * Tells the app's listener of the reward, on the main thread.
 */
public class RewardNotifier {
    public final Activity activity;
    public final RewardListenerWrapper wrapper;
    public int rewardAmount;
    public String rewardName;

    public RewardNotifier(Activity activity, RewardListenerWrapper wrapper) {
        this.activity = activity;
        this.wrapper = wrapper;
    }

    public void notifyReward(final boolean verified, final String name, final int amount) {
        // runOnUiThread runs at once when already on the main thread and posts otherwise; the null
        // checks happen when it runs.
        activity.runOnUiThread(() -> {
            if (wrapper != null && wrapper.adListener != null) {
                wrapper.adListener.onAdRewarded(verified, name, amount);
            }
        });
    }
}
