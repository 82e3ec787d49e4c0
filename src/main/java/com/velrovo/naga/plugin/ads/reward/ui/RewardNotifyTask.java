/*
 * A Runnable that passes a stored reward flag to the holder page's callback, but only when that
 * callback is an EndCardCallback; otherwise running it does nothing.
 */
package com.velrovo.naga.plugin.ads.reward.ui;

public class RewardNotifyTask implements Runnable {
    public final boolean reward;
    public final HtmlRewardPage.RewardPageHolder holder;

    public RewardNotifyTask(HtmlRewardPage.RewardPageHolder holder, boolean reward) {
        this.holder = holder;
        this.reward = reward;
    }

    @Override
    public void run() {
        if (this.holder.page.callback instanceof EndCardCallback) {
            ((EndCardCallback) this.holder.page.callback).onRewardResult(this.reward);
        }
    }
}
