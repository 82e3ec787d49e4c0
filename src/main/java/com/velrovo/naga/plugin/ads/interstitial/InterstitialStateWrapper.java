/*
 * Adapts internal ad state callbacks to the publisher's InterstitialAd.AdListener, and does
 * nothing while no listener is set.
 */
package com.velrovo.naga.plugin.ads.interstitial;

import com.velrovo.naga.ads.InterstitialAd;
import com.velrovo.naga.plugin.ads.formats.web.base.AdStateListener;
import com.velrovo.naga.plugin.ads.report.ReportEventType;

public class InterstitialStateWrapper implements AdStateListener {

    public InterstitialAd.AdListener listener;

    public void onError(ReportEventType errorType) {
        // The error type is not passed on; every error reaches the publisher as a dismiss.
        if (listener != null) {
            listener.onAdDismiss();
        }
    }

    @Override
    public void onExposed() {
        if (listener != null) {
            listener.onAdExposed();
        }
    }

    @Override
    public void onClicked() {
        if (listener != null) {
            listener.onAdClicked();
        }
    }
}
