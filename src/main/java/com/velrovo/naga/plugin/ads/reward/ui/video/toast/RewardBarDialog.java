/*
 * Shows the reward bar's page in a dialog window at the bottom of the screen. onCreate reads
 * config and contentWidth, so both must be set before the dialog is first shown. The window lets
 * outside touches through to the video and does not dim it.
 */
package com.velrovo.naga.plugin.ads.reward.ui.video.toast;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.velrovo.naga.plugin.ads.AdsUtils;
import com.velrovo.naga.plugin.ads.model.bean.RewardToastBar;
import com.velrovo.naga.plugin.ads.report.ReportContext;
import com.velrovo.naga.plugin.ads.webbridge2.AdWebView;

/**
 * The reward bar in a window of its own at the bottom, showing the bar's page.
 */
public class RewardBarDialog extends Dialog {
    public final Context context;
    public ReportContext session;
    public RewardBarListener listener;
    public RewardToastBar config;
    public int maxWidth;
    public int contentWidth;
    public AdWebView webView;
    public boolean released;

    public RewardBarDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        if (window != null) {
            // Touches outside the window go to the windows behind it, so the video stays usable.
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
            // Leaves the video behind undimmed.
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            // Transparent window background, so only the page paints.
            window.setBackgroundDrawable(new ColorDrawable(0));
            window.setGravity(Gravity.BOTTOM);
        }
        webView = new AdWebView(context, null);
        // The width comes from contentWidth, and the height wraps the page.
        setContentView(webView, new ViewGroup.LayoutParams(contentWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
        webView.loadContent(config.barUrl);
        // Taps outside the bar never close the dialog.
        setCanceledOnTouchOutside(false);
        // With bottom gravity, y is the gap from the bottom edge, here 12 dp.
        getWindow().getAttributes().y = AdsUtils.dpToPx(12, context);
    }

    /**
     * Takes the bar off the screen, whether closed by the user or its time is up.
     */
    public void hide(boolean closedByUser) {
        // Skipped when not showing, so a second hide does nothing.
        if (isShowing()) {
            dismiss();
        }
    }
}
