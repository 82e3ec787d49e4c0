/*
 * Handles a tap on a rewarded video's notice toast, using the toast config of the ad's content.
 * perform reports the click first, then tries the notice's deeplink, then falls back to its
 * clickthrough url. If the notice has neither, only the report is sent.
 */
package com.velrovo.naga.plugin.ads.creative.reward.ui.action;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.velrovo.naga.plugin.ads.AdsUtils;
import com.velrovo.naga.plugin.ads.data.track.TrackParams;
import com.velrovo.naga.plugin.ads.model.bean.RewardToastNotice;
import com.velrovo.naga.plugin.ads.report.ReportContext;

import org.json.JSONObject;

/**
 * Opens the target of a rewarded video's notice toast: its deeplink when an app takes it, else
 * its clickthrough.
 */
public class NoticeAction {
    public final ReportContext reportContext;
    public final Context context;

    public NoticeAction(ReportContext reportContext, Context context) {
        this.reportContext = reportContext;
        this.context = context;
    }

    public void perform() {
        RewardToastNotice notice = reportContext.adItem.content.toastConfig;
        // An ad without a toast config does nothing, not even the click report.
        if (notice == null) {
            return;
        }
        AdsUtils.report("notice_click", new JSONObject(TrackParams.build(reportContext, null)).toString());
        Intent deeplink = notice.deeplink == null ? null : AdsUtils.parseDeepLink(notice.deeplink.uri);
        // resolveActivity checks that some installed app handles the deeplink. A link to an absent
        // app therefore falls through to the clickthrough instead of failing to launch.
        if (deeplink != null && deeplink.resolveActivity(context.getPackageManager()) != null) {
            AdsUtils.launchIntent(context, deeplink);
        } else if (!TextUtils.isEmpty(notice.clickthrough)) {
            AdsUtils.launchIntent(context, AdsUtils.parseDeepLink(notice.clickthrough));
        }
    }
}
