package com.velrovo.naga.plugin.ads.reward.ui;

/**
 * Delivers the reward result to the page's callback. This is done only when the page's end-card
 * listener is an EndCardCallback.
 */
public class RewardNotifyTask implements Runnable {
    public final boolean reward;
    public final HtmlRewardPage.RewardPageHolder holder;

    public RewardNotifyTask(HtmlRewardPage.RewardPageHolder rewardPageHolder, boolean z) {
        this.holder = rewardPageHolder;
        this.reward = z;
    }

    @Override
    public void run() {
        // The check reads getEndCardListener but the call reads page.callback. Both must refer to
        // the same object, or the cast fails.
        if (this.holder.page.callback instanceof EndCardCallback) {
            ((EndCardCallback) this.holder.page.callback).onRewardResult(this.reward);
        }
    }
}
