package com.velrovo.naga.plugin.ads.interstitial;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Holds the content of the modal interstitial; marks it rendered once it is drawn at a size.
 */
public class InterstitialContainerView extends FrameLayout {
    public boolean loadingRemoved;

    public InterstitialContainerView(Context context) {
        super(context);
        getViewTreeObserver().addOnPreDrawListener(new PreDrawDismisser(this));
    }

    public static boolean isLoadingRemoved(InterstitialContainerView view) {
        return view.loadingRemoved;
    }

    public void onRenderSuccess() {
        loadingRemoved = true;
    }
}
