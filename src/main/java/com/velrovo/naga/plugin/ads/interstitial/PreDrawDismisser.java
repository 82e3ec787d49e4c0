/*
 * Pre-draw listener that reports the owner's render success once the owner passes hasMinSize(1,
 * 1), then unregisters itself. It also unregisters when the owner's loading view is reported
 * removed.
 */
package com.velrovo.naga.plugin.ads.interstitial;

import android.view.ViewTreeObserver;

import com.velrovo.naga.plugin.ads.icons.ViewUtils;

public class PreDrawDismisser implements ViewTreeObserver.OnPreDrawListener {

    public final InterstitialContainerView owner;

    public PreDrawDismisser(InterstitialContainerView owner) {
        this.owner = owner;
    }

    @Override
    public boolean onPreDraw() {
        // Unregistering here does not end this pass; the size check below still runs once more.
        if (InterstitialContainerView.isLoadingRemoved(owner)) {
            if (owner.getViewTreeObserver().isAlive()) {
                owner.getViewTreeObserver().removeOnPreDrawListener(this);
            }
        }

        boolean finishPrepare = ViewUtils.hasMinSize(owner, 1, 1);
        if (finishPrepare) {
            owner.onRenderSuccess();

            if (owner.getViewTreeObserver().isAlive()) {
                owner.getViewTreeObserver().removeOnPreDrawListener(this);
            }
        }

        // Returning true never cancels the frame being drawn.
        return true;
    }
}
