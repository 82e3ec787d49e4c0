/*
 * Implements the public interstitial ad. setAdListener stores the publisher listener in an
 * InterstitialStateWrapper. show acts only once: it installs that wrapper on the report context,
 * parks the context in the static pendingInterstitial of the chosen activity, and starts that
 * activity. A showDelay of zero or less picks the full-screen InterstitialActivity. A positive
 * delay, or a missing ad item or property, picks InterstitialModalActivity.
 */
package com.velrovo.naga.plugin.ads.interstitial;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;

import com.velrovo.naga.ads.InterstitialAd;
import com.velrovo.naga.plugin.ads.formats.web.base.BaseAd;
import com.velrovo.naga.plugin.ads.report.ReportContext;
import com.velrovo.naga.plugini.PluginX;

public class InterstitialAdImpl extends BaseAd implements InterstitialAd {
    /**
     * Set by the first accepted show call; every later call returns early.
     */
    public boolean shown;

    public InterstitialStateWrapper listenerWrapper;

    public InterstitialAdImpl(ReportContext reportContext) {
        super(reportContext);
        listenerWrapper = new InterstitialStateWrapper();
    }

    @Override
    public void setAdListener(AdListener adListener) {
        listenerWrapper.listener = adListener;
    }

    @Override
    public void show(Activity activity) {
        // A null activity or context leaves shown false, so a later call can still show the ad.
        if (activity == null || reportContext == null || shown) {
            return;
        }

        shown = true;
        reportContext.listener = listenerWrapper;

        // 未配置展示延迟时全屏展示，否则以弹窗形式展示
        boolean showDirectly = reportContext.adItem != null
                && reportContext.adItem.property != null
                && reportContext.adItem.property.showDelay <= 0;

        // For example, a showDelay of 0 or -1 goes full screen, while 3 or a null property goes
        // modal.
        if (showDirectly) {
            reportContext.recordEvent("activity_start", String.valueOf(SystemClock.elapsedRealtime()));

            // Must be set before startActivity, because the activity's onCreate reads and clears
            // it.
            InterstitialActivity.pendingInterstitial = reportContext;

            Intent intent = PluginX.getFullscreenActivityIntent(
                    activity,
                    InterstitialActivity.class.getName(),
                    "1.7.4"
            );
            // setFlags replaces any flags the helper put on the intent, leaving only NEW_TASK.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        } else {
            reportContext.recordEvent("activity_start", String.valueOf(SystemClock.elapsedRealtime()));

            InterstitialModalActivity.pendingInterstitial = reportContext;

            Intent intent = PluginX.getModalActivityIntent(
                    activity,
                    InterstitialModalActivity.class.getName(),
                    "1.7.4"
            );
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        }
    }
}
