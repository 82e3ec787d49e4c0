/*
 * Brings the holder page's player in line with autoPlay. It starts a stopped player when autoPlay
 * is true and pauses a playing one when it is false.
 */
package com.velrovo.naga.plugin.ads.reward.ui;


public class PlaybackToggleRunnable implements Runnable {
    public final HtmlRewardPage.RewardPageHolder owner;
    public final boolean autoPlay;

    public PlaybackToggleRunnable(HtmlRewardPage.RewardPageHolder owner, boolean autoPlay) {
        this.owner = owner;
        this.autoPlay = autoPlay;
    }

    @Override
    public void run() {
        // Starts or pauses the player so that it follows autoPlay
        if (autoPlay && !owner.page.videoContainer.getPlayer().isPlaying()) {
            owner.page.videoContainer.getPlayer().start();
        } else if (!autoPlay && owner.page.videoContainer.getPlayer().isPlaying()) {
            owner.page.videoContainer.getPlayer().pause();
        }
    }
}
