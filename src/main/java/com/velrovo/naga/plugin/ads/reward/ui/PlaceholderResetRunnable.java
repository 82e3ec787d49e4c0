/*
 * Runs against the holder's page. When the page has a video container, it shows the container's
 * placeholder and hides the controller's progress and play button.
 */
package com.velrovo.naga.plugin.ads.reward.ui;

import com.velrovo.naga.plugin.ads.render.view.video.VideoPlayerView;

public class PlaceholderResetRunnable implements Runnable {
    public final HtmlRewardPage.RewardPageHolder owner;

    public PlaceholderResetRunnable(HtmlRewardPage.RewardPageHolder owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        VideoPlayerView videoContainer = owner.page.videoContainer;
        // The container can be null, in which case run does nothing.
        if (videoContainer != null) {
            videoContainer.setPlaceHolderVisibility(true);
            owner.page.videoContainer.getController()
                    .setProgressVisibility(false);
            owner.page.videoContainer.getController()
                    .setPlayButtonVisibility(false);
        }
    }
}
