/*
 * Hosts a rewarded video ad full screen and relays its events back to the app. The ad's
 * ReportContext arrives through the static pendingState. onCreate takes that context, checks it,
 * sets up the window and orientation, puts itself in as the context's listener while keeping the
 * original RewardListenerWrapper, and starts an AdViewLoader. When the loader calls attachView,
 * the RewardVideoView becomes the content, and later lifecycle calls are passed on to it. Video,
 * click and dismiss events go to the wrapper's ad listener, and reward results become
 * notifications with optional background verification.
 */
package com.velrovo.naga.plugin.ads.reward.ui;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.velrovo.naga.ads.OpenExpectInfo;
import com.velrovo.naga.plugin.ads.AdsUtils;
import com.velrovo.naga.plugin.ads.common.ActivityDelegate;
import com.velrovo.naga.plugin.ads.common.concurrent.BackgroundExecutor;
import com.velrovo.naga.plugin.ads.common.util.ScreenHelper;
import com.velrovo.naga.plugin.ads.model.bean.AdMedia;
import com.velrovo.naga.plugin.ads.formats.loader.AdViewLoader;
import com.velrovo.naga.plugin.ads.formats.web.base.AdContainerView;
import com.velrovo.naga.plugin.ads.report.EventReporter;
import com.velrovo.naga.plugin.ads.report.ReportContext;
import com.velrovo.naga.plugin.ads.report.ReportEventType;

public class RewardVideoActivity extends ActivityDelegate implements AdViewLoader.Callback, EndCardCallback {
    /**
     * Static hand-off slot for the next launch. onCreate reads it and clears it, so a later launch
     * never picks up a stale context.
     */
    public static ReportContext pendingState;
    public ReportContext adState;
    public RewardListenerWrapper listenerWrapper;
    public RewardVideoView videoView;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.adState = pendingState;
        pendingState = null;
        // On this early exit listenerWrapper is not yet assigned, so finishWithError only finishes
        // the activity and sends no dismiss callback.
        if (this.adState == null || this.adState.adItem == null || this.adState.adItem.content == null || !(this.adState.listener instanceof RewardListenerWrapper)) {
            ReportEventType error = ReportEventType.START_REWARD_ERROR;
            EventReporter.getInstance().report(100, error, this.adState);
            finishWithError(error);
            return;
        }
        int orientation;
        AdsUtils.setupFullscreenWindow(this.activity.getWindow());
        // Orientation 1 requests landscape. Every other value requests portrait.
        if (this.adState.adItem.content.orientation == 1) {
            orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        } else {
            orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }
        try {
            this.activity.setRequestedOrientation(orientation);
        } catch (Exception e) {
        }
        this.adState.recordEvent("activity_create", String.valueOf(SystemClock.elapsedRealtime()));
        // The wrapper must be saved before the listener is replaced with this activity, or it
        // would be lost. After the swap, loader and view events arrive here and are forwarded
        // through the wrapper.
        this.listenerWrapper = (RewardListenerWrapper) this.adState.listener;
        this.adState.listener = this;
        new AdViewLoader(this).load(this.activity, this.adState);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (this.videoView != null) {
            this.videoView.reportStart();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.videoView != null) {
            this.videoView.reportResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (this.videoView != null) {
            this.videoView.onHostPause();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (this.videoView != null) {
            this.videoView.reportStop();
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
        if (this.videoView != null) {
            this.videoView.reportRestart();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.videoView != null) {
            this.videoView.release();
        }
        // Clearing the listener drops the context's reference back to this destroyed activity.
        if (this.adState != null) {
            this.adState.listener = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed, so the activity never closes by that key on its own.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        // The video view only exists once the loader has delivered it
        if (this.videoView != null) {
            this.videoView.onBackPressed();
        }
        return true;
    }

    @Override
    public void onExposed() {
        if (this.listenerWrapper != null) {
            if (this.listenerWrapper.adListener != null) {
                this.listenerWrapper.adListener.onAdExposed();
            }
        }
    }

    @Override
    public void onVideoFinished(boolean fully) {
        // Completion is reported only for a full playthrough; a partial finish sends nothing.
        if (this.listenerWrapper != null && fully) {
            if (this.listenerWrapper.adListener != null) {
                this.listenerWrapper.adListener.onVideoComplete();
            }
        }
    }

    @Override
    public void onVideoError() {
        if (this.listenerWrapper != null) {
            if (this.listenerWrapper.adListener != null) {
                this.listenerWrapper.adListener.onVideoError();
            }
        }
    }

    @Override
    public void onRewardResult(boolean rewarded) {
        // The notifier's reward amount and name are filled in below, before any notification is
        // sent.
        RewardNotifier notifier = new RewardNotifier(this.activity, this.listenerWrapper);
        ReportContext reportContext = this.adState;
        long currentTimeMillis = System.currentTimeMillis();
        // Without ad content nothing is sent at all, not even a false result.
        if (!(reportContext == null || reportContext.adItem == null || reportContext.adItem.content == null)) {
            AdMedia adMedia = reportContext.adItem.content;
            // A reward setting of the request overrides the one delivered with the ad
            if (reportContext.rewardSetting == null || reportContext.rewardSetting.rewardAmount <= 0 || TextUtils.isEmpty(reportContext.rewardSetting.rewardName)) {
                // This branch runs when the request's setting is missing, has an amount of 0 or
                // less, or has an empty name. For example, an amount of 0 with a name set still
                // takes both the name and the amount from the ad.
                notifier.rewardAmount = adMedia.rewardAmount;
                notifier.rewardName = adMedia.rewardName;
            } else {
                notifier.rewardAmount = reportContext.rewardSetting.rewardAmount;
                notifier.rewardName = reportContext.rewardSetting.rewardName;
            }
            // rewardVerifyMode decides the path for a granted reward. Below 1, nothing is sent
            // here and a RewardVerifyTask runs on the background executor with the notifier and
            // the current time. At exactly 1, success is sent at once and the verify task still
            // runs. Above 1, success is sent at once with no verification.
            if (!rewarded) {
                notifier.notifyReward(false, notifier.rewardName, notifier.rewardAmount);
            } else if (adMedia.rewardVerifyMode < 1) {
                BackgroundExecutor.execute(new RewardVerifyTask(notifier, reportContext, currentTimeMillis));
            } else {
                notifier.notifyReward(true, notifier.rewardName, notifier.rewardAmount);
                if (adMedia.rewardVerifyMode == 1) {
                    BackgroundExecutor.execute(new RewardVerifyTask(notifier, reportContext, currentTimeMillis));
                }
            }
        }
    }

    @Override
    public void onClicked() {
        if (this.listenerWrapper != null) {
            this.listenerWrapper.onClicked();
        }
    }

    @Override
    public void onDismiss(OpenExpectInfo openExpectInfo) {
        if (this.listenerWrapper != null) {
            if (this.listenerWrapper.adListener != null) {
                this.listenerWrapper.adListener.onAdDismiss(openExpectInfo);
            }
        }
        // The activity finishes after forwarding, whether or not a wrapper or ad listener exists.
        this.activity.finish();
    }

    @Override
    public void onLoadError(ReportEventType reportEventType) {
        finishWithError(reportEventType);
    }

    @Override
    public void attachView(AdContainerView holder) {
        // The loader's view is cast to RewardVideoView, given the activity, and set as the whole
        // content view.
        this.videoView = (RewardVideoView) holder.getView();
        this.videoView.activity = this.activity;
        this.activity.setContentView(this.videoView);
        // A ScreenHelper is created only for content with a landing URL and orientation value 2,
        // and any error from creating it is ignored.
        if (this.adState != null && this.adState.adItem != null && this.adState.adItem.content != null && !TextUtils.isEmpty(this.adState.adItem.content.landingUrl) && this.adState.adItem.content.orientation == 2) {
            try {
                new ScreenHelper(this.activity);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Tells the app the ad was dismissed, passing no expect info, then finishes the activity.
     */
    public void finishWithError(ReportEventType reportEventType) {
        if (this.listenerWrapper != null) {
            if (this.listenerWrapper.adListener != null) {
                this.listenerWrapper.adListener.onAdDismiss(null);
            }
        }
        this.activity.finish();
    }
}
