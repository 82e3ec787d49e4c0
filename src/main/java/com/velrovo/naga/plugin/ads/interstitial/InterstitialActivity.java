/*
 * Hosts a full-screen interstitial. onCreate takes the ReportContext handed over through the
 * static pendingInterstitial slot and clears that slot. It finishes with a start error if the
 * context, its ad item or its InterstitialStateWrapper listener is missing. Otherwise it keeps the
 * wrapper as stateListener, installs itself as the context's listener and asks AdViewLoader to
 * build the view, which arrives in attachView and is placed on a dimmed backdrop. Exposure, click,
 * close and load errors are relayed towards the publisher, back presses are swallowed until
 * setCloseable(true), and onDestroy releases the content and detaches from the context.
 */
package com.velrovo.naga.plugin.ads.interstitial;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import com.velrovo.naga.ads.InterstitialAd;
import com.velrovo.naga.plugin.ads.AdsUtils;
import com.velrovo.naga.plugin.ads.formats.loader.AdViewLoader;
import com.velrovo.naga.plugin.ads.formats.web.base.AdContainerView;
import com.velrovo.naga.plugin.ads.formats.web.base.AdContentView;
import com.velrovo.naga.plugin.ads.report.EventReporter;
import com.velrovo.naga.plugin.ads.report.ReportContext;
import com.velrovo.naga.plugin.ads.report.ReportEventType;
import com.velrovo.naga.plugin.ads.common.ActivityDelegate;

public class InterstitialActivity extends ActivityDelegate implements AdViewLoader.Callback, InterstitialView {

    public AdContentView webContainer;

    public ReportContext interstitialState;

    /**
     * Starts false, so back is blocked until the content calls setCloseable(true).
     */
    public boolean closeAllowed;
    public InterstitialStateWrapper stateListener;

    /**
     * Hand-off slot written by InterstitialAdImpl.show just before it starts this activity.
     */
    public static ReportContext pendingInterstitial;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        interstitialState = pendingInterstitial;
        // Cleared at once so a later launch cannot pick up the same context again.
        pendingInterstitial = null;

        if (interstitialState == null || interstitialState.adItem == null || !(interstitialState.listener instanceof InterstitialStateWrapper)) {
            ReportEventType error = ReportEventType.START_INTERSTITIAL_ERROR;
            EventReporter.getInstance().report(100, error, interstitialState);

            // When only the ad item is missing, the wrapper is still present, so the publisher
            // still gets onAdDismiss.
            if (interstitialState != null && interstitialState.listener instanceof InterstitialStateWrapper) {
                ((InterstitialStateWrapper) interstitialState.listener).onError(error);
            }

            activity.finish();
            return;
        }

        AdsUtils.setupFullscreenWindow(activity.getWindow());

        interstitialState.recordEvent("activity_create", String.valueOf(SystemClock.elapsedRealtime()));
        // The wrapper must be read before the next line replaces the listener with this activity.
        stateListener = (InterstitialStateWrapper) interstitialState.listener;
        interstitialState.listener = this;

        // This activity is the loader callback, so the result arrives in attachView or
        // onLoadError.
        new AdViewLoader(this).load(activity, interstitialState);
    }

    @SuppressWarnings("rawtypes")
    @Override
    public void attachView(AdContainerView adContainerView) {
        // The container's view is cast to AdContentView so that onDestroy can call release on it.
        webContainer = (AdContentView) adContainerView.getView();

        FrameLayout backgroundView = new FrameLayout(activity);
        // ARGB value with alpha 0x80, a half-transparent black behind the ad.
        backgroundView.setBackgroundColor(0x80000000);

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.CENTER;
        backgroundView.addView(webContainer, lp);
        activity.setContentView(backgroundView);
    }

    @Override
    public void setCloseable(boolean allow) {
        closeAllowed = allow;
    }

    @Override
    public void onExposed() {
        if (stateListener != null) {
            stateListener.onExposed();
        }
    }

    @Override
    public void onClicked() {
        if (stateListener != null) {
            stateListener.onClicked();
        }
    }

    @Override
    public void onClose() {
        if (stateListener != null) {
            // Closing tells the publisher listener onAdDismiss directly, then finishes the
            // activity.
            InterstitialAd.AdListener adListener = stateListener.listener;
            if (adListener != null) {
                adListener.onAdDismiss();
            }
        }
        activity.finish();
    }

    @Override
    public void onLoadError(ReportEventType errorType) {
        if (stateListener != null) {
            // The wrapper turns any error type into onAdDismiss for the publisher.
            stateListener.onError(errorType);
        }
        activity.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returning true consumes the back key while closing is not allowed.
            if (!closeAllowed) {
                return true;
            }

            // When closing is allowed, back dismisses and finishes through onClose before the key
            // falls through to the default handling.
            onClose();
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Null if onCreate bailed out early or attachView never ran.
        if (webContainer != null) {
            webContainer.release();
        }

        if (interstitialState != null) {
            // Detaching stops the context from calling into a destroyed activity.
            interstitialState.listener = null;
        }
    }
}
