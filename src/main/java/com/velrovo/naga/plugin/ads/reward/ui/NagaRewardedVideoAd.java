package com.velrovo.naga.plugin.ads.reward.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;

import com.velrovo.naga.ads.RewardedVideoAd;
import com.velrovo.naga.plugin.ads.formats.web.base.BaseAd;
import com.velrovo.naga.plugin.ads.report.ReportContext;
import com.velrovo.naga.plugini.PluginX;

/**
 * Rewarded video handle. All public callbacks go through the one wrapper created with it.
 */
public class NagaRewardedVideoAd extends BaseAd implements RewardedVideoAd {
    public boolean shown;
    public final RewardListenerWrapper listenerWrapper = new RewardListenerWrapper();

    public NagaRewardedVideoAd(ReportContext reportContext) {
        super(reportContext);
    }

    @Override
    public void setAdListener(AdListener adListener) {
        listenerWrapper.adListener = adListener;
    }

    /**
     * Shows at most once; does nothing without an activity or context.
     */
    @Override
    public void show(Activity activity) {
        if (activity == null || reportContext == null || shown) {
            return;
        }
        shown = true;
        reportContext.listener = listenerWrapper;
        reportContext.recordEvent("activity_start", String.valueOf(SystemClock.elapsedRealtime()));
        // Read and cleared by the activity's onCreate.
        RewardVideoActivity.pendingState = reportContext;
        Intent intent = PluginX.getFullscreenActivityIntent(activity, RewardVideoActivity.class.getName(), "1.7.4");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }
}
