package com.velrovo.naga.plugin.ads.reward.ui.video.toast;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

import com.velrovo.naga.plugin.ads.icons.ViewUtils;

/**
 * Keeps where the toast was touched; the touch still goes on to the click.
 */
public class ToastTouchListener implements View.OnTouchListener {
    public final NoticeToastView toastView;

    public ToastTouchListener(NoticeToastView toastView) {
        this.toastView = toastView;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        toastView.touchPoints = ViewUtils.getTouchPoints(v, event);
        return false;
    }
}
