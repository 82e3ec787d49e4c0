package com.velrovo.naga.plugin.ads.reward.ui.video.toast;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;

import com.velrovo.naga.plugin.ads.model.bean.RewardToastBar;
import com.velrovo.naga.plugin.ads.report.ReportContext;
import com.velrovo.naga.plugin.ads.reward.ui.RewardStateListener;
import com.velrovo.naga.plugin.ads.reward.ui.RewardVideoView2;
import com.velrovo.naga.plugin.ads.reward.ui.download.CtaController;
import com.velrovo.naga.plugini.PluginX;
import com.velrovo.naga.plugini.res.Resource;

import java.util.List;

/**
 * The inline reward bar at the bottom of a rewarded video.
 */
public class RewardBarView extends FrameLayout {
    public final Context context;
    public final Resource resources = PluginX.getResource();
    public ReportContext session;
    public RewardBarListener listener;
    public RewardToastBar config;
    public CtaController ctaController;
    public boolean released;
    /** Where the last touch hit the bar. */
    public List<Integer> touchPoints;

    public RewardBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    /**
     * The rewarded video the bar is shown over.
     */
    public RewardVideoView2 host() {
        return ((RewardStateListener) listener).host;
    }

    /**
     * Fades the bar out, whether its close button was tapped or its time is up.
     */
    public void hide(boolean closedByUser) {
        if (getVisibility() == VISIBLE) {
            AlphaAnimation fade = new AlphaAnimation(1f, 0f);
            fade.setDuration(300);
            startAnimation(fade);
            setVisibility(GONE);
        }
    }
}
