/*
 * Listens to the notice toast's slide-in animation. Its three callbacks do nothing, so nothing
 * about the toast depends on them.
 */
package com.velrovo.naga.plugin.ads.reward.ui.video.toast;

import android.view.animation.Animation;

/**
 * The notice toast's slide-in; nothing waits for it.
 */
public class ToastShowAnimationListener implements Animation.AnimationListener {
    /**
     * Kept, but no callback reads it.
     */
    public final NoticeToastView toastView;

    public ToastShowAnimationListener(NoticeToastView toastView) {
        this.toastView = toastView;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
