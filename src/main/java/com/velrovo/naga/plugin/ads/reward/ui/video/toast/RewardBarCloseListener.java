/*
 * Closes the inline reward bar when its close button is tapped.
 */
package com.velrovo.naga.plugin.ads.reward.ui.video.toast;

import android.view.View;

public class RewardBarCloseListener implements View.OnClickListener {
    public final RewardBarView barView;

    public RewardBarCloseListener(RewardBarView barView) {
        this.barView = barView;
    }

    @Override
    public void onClick(View v) {
        // true marks the close as the user's.
        barView.hide(true);
    }
}
