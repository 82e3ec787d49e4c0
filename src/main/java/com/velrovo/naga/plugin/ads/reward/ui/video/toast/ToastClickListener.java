package com.velrovo.naga.plugin.ads.reward.ui.video.toast;

import android.view.View;

/**
 * A tap on the notice toast: reported, then its target opened.
 */
public class ToastClickListener implements View.OnClickListener {
    public final NoticeToastView toastView;

    public ToastClickListener(NoticeToastView toastView) {
        this.toastView = toastView;
    }

    @Override
    public void onClick(View v) {
        toastView.listener.onToastClick(toastView);
        toastView.clickHandler.perform();
    }
}
