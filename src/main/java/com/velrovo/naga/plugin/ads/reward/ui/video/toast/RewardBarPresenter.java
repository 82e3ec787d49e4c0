package com.velrovo.naga.plugin.ads.reward.ui.video.toast;

import android.content.Context;
import android.view.ViewGroup;

import com.velrovo.naga.plugin.ads.report.ReportContext;

/**
 * The reward bar of a rewarded video: inline at the bottom, or in a dialog of its own.
 */
public class RewardBarPresenter {
    public final Context context;
    public final ReportContext session;
    public RewardBarListener listener;
    public ViewGroup parent;
    public RewardBarView barView;
    public RewardBarDialog dialog;

    public RewardBarPresenter(Context context, ReportContext session) {
        this.context = context;
        this.session = session;
    }
}
