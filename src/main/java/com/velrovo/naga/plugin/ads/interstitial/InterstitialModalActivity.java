/*
 * Rewraps the interstitial once the base class attaches the ad container: the parent view of
 * webContainer is moved under a new InterstitialContainerView, which becomes the activity's
 * content.
 */
package com.velrovo.naga.plugin.ads.interstitial;

import android.view.View;

import com.velrovo.naga.plugin.ads.formats.web.base.AdContainerView;

/**
 * The interstitial in the host's modal window, its content in an InterstitialContainerView.
 */
public class InterstitialModalActivity extends InterstitialActivity {
    @SuppressWarnings("rawtypes")
    @Override
    public void attachView(AdContainerView adContainerView) {
        super.attachView(adContainerView);
        View content = (View) webContainer.getParent();
        InterstitialContainerView container = new InterstitialContainerView(activity);
        activity.setContentView(container);
        container.addView(content);
    }
}
