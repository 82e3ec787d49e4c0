/*
 * Fires the reward bar's show tracking once the bar passes the visibility check before a draw,
 * then unregisters itself.
 */
package com.velrovo.naga.plugin.ads.reward.ui.video.toast;

import android.view.ViewTreeObserver;

import com.velrovo.naga.plugin.ads.icons.ViewUtils;
import com.velrovo.naga.plugin.ads.network.tracking.RequestBuilder;

/**
 * Once the reward bar is on screen, fires its show tracking urls and stops listening.
 */
public class RewardBarPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    public final RewardBarView barView;

    public RewardBarPreDrawListener(RewardBarView barView) {
        this.barView = barView;
    }

    @Override
    public boolean onPreDraw() {
        // Until the check passes, the listener stays registered and runs before every draw.
        if (ViewUtils.isVisible(barView, 1, 1)) {
            if (barView.config.toastShowTracking != null) {
                new RequestBuilder(barView.config.toastShowTracking).send();
            }
            // removeOnPreDrawListener throws on an observer that is no longer alive, hence the
            // check.
            if (barView.getViewTreeObserver().isAlive()) {
                barView.getViewTreeObserver().removeOnPreDrawListener(this);
            }
        }
        // Always lets the draw go on.
        return true;
    }
}
