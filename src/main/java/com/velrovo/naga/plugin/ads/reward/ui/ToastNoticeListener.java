package com.velrovo.naga.plugin.ads.reward.ui;

import com.velrovo.naga.plugin.ads.reward.ui.video.toast.NoticeToastView;

/**
 * A tap on the notice toast: reported with where it touched, and the toast goes away.
 */
public class ToastNoticeListener {
    public final RewardVideoView2 host;

    public ToastNoticeListener(RewardVideoView2 host) {
        this.host = host;
    }

    public void onToastClick(NoticeToastView toastView) {
        host.clickPoints = toastView.touchPoints;
        host.reportSecondaryClick("toast");
        host.hideNoticeToast();
    }
}
