package com.velrovo.naga.plugin.ads.reward.ui.video.toast;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

import com.velrovo.naga.plugin.ads.icons.ViewUtils;

/**
 * Keeps where the reward bar was touched, measured on the bar; the touch goes on to the click.
 */
public class RewardBarTouchListener implements View.OnTouchListener {
    public final RewardBarView barView;

    public RewardBarTouchListener(RewardBarView barView) {
        this.barView = barView;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        barView.touchPoints = ViewUtils.getTouchPoints(barView, event);
        return false;
    }
}
