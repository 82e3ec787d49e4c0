/*
 * Holds the notice toast's state for its listeners. ToastTouchListener stores the touch points,
 * ToastClickListener calls listener and then clickHandler, and ToastNoticeListener copies the
 * points to the host.
 */
package com.velrovo.naga.plugin.ads.reward.ui.video.toast;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.velrovo.naga.plugin.ads.creative.reward.ui.action.NoticeAction;
import com.velrovo.naga.plugin.ads.model.bean.RewardToastNotice;
import com.velrovo.naga.plugin.ads.reward.ui.ToastNoticeListener;
import com.velrovo.naga.plugini.PluginX;
import com.velrovo.naga.plugini.res.Resource;

import java.util.List;

/**
 * The message-style notice toast at the top of a rewarded video.
 */
public class NoticeToastView extends FrameLayout {
    public final Context context;
    public final Resource resources = PluginX.getResource();
    /**
     * Must be set before the first click, which calls it without a null check.
     */
    public NoticeAction clickHandler;
    /**
     * Also needed by every click, and called before clickHandler.
     */
    public ToastNoticeListener listener;
    public RewardToastNotice config;
    /** Where the last touch hit the toast. */
    public List<Integer> touchPoints;

    public NoticeToastView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }
}
