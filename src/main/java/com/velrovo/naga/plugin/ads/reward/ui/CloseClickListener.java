/*
 * Handles a tap on the reward close dialog's close button. It dismisses the dialog and, when the
 * dialog has a listener, switches the owning reward view to its end card and reports a close_ad
 * tracking event.
 */
package com.velrovo.naga.plugin.ads.reward.ui;

import android.view.View;

import com.velrovo.naga.plugin.ads.AdsUtils;
import com.velrovo.naga.plugin.ads.common.util.JsonUtils;
import com.velrovo.naga.plugin.ads.data.track.TrackParams;

import java.util.HashMap;

public class CloseClickListener implements View.OnClickListener {
    public final RewardCloseDialog dialog;

    public CloseClickListener(RewardCloseDialog rewardCloseDialog) {
        this.dialog = rewardCloseDialog;
    }

    @Override
    public void onClick(View view) {
        // Dismissal comes first and does not depend on the listener, so the dialog closes even
        // when no listener is set.
        this.dialog.dismiss();
        if (this.dialog.listener != null) {
            RewardVideoView2.CloseDialogListener dialogListener = (RewardVideoView2.CloseDialogListener) this.dialog.listener;
            dialogListener.rewardView.showEndCard(false);
            HashMap<String, String> params = AdsUtils.toStringMap(TrackParams.build(dialogListener.rewardView.reportContext, null));
            params.put("action", "close_ad");
            String json = JsonUtils.toJson(params).toString();
            AdsUtils.report(AdsUtils.getEventKey(113), json);
        }
    }
}
