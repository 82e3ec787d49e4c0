/*
 * Handles a tap on the reward close dialog's continue button. It dismisses the dialog and, when a
 * listener is attached, resumes the reward view's player and reports a continue_play event under
 * the same event key the close path uses.
 */
package com.velrovo.naga.plugin.ads.reward.ui;

import android.view.View;

import com.velrovo.naga.plugin.ads.AdsUtils;
import com.velrovo.naga.plugin.ads.common.util.JsonUtils;
import com.velrovo.naga.plugin.ads.data.track.TrackParams;

import java.util.HashMap;

public class ContinuePlayClickListener implements View.OnClickListener {
    public final RewardCloseDialog dialog;

    public ContinuePlayClickListener(RewardCloseDialog rewardCloseDialog) {
        this.dialog = rewardCloseDialog;
    }

    @Override
    public void onClick(View view) {
        this.dialog.dismiss();
        if (this.dialog.listener != null) {
            // The listener is cast to RewardVideoView2.CloseDialogListener to reach the reward
            // view whose player is resumed.
            RewardVideoView2.CloseDialogListener dialogListener = (RewardVideoView2.CloseDialogListener) this.dialog.listener;
            dialogListener.rewardView.videoContainer.getPlayer().resume();
            // Track params come from the view's reportContext, as on the close path.
            HashMap<String, String> params = AdsUtils.toStringMap(TrackParams.build(dialogListener.rewardView.reportContext, null));
            params.put("action", "continue_play");
            String json = JsonUtils.toJson(params).toString();
            AdsUtils.report(AdsUtils.getEventKey(113), json);
        }
    }
}
