/*
 * Builds, in code, a modal confirmation dialog shown over a reward video. It is a white rounded
 * card with a prompt at the top and two equal buttons along the bottom, split by a thin divider.
 * The close button is wired to CloseClickListener and the continue button to
 * ContinuePlayClickListener, and both of them dismiss the dialog and reach the player through the
 * stored listener. Neither the back key nor a touch outside the card cancels it.
 */
package com.velrovo.naga.plugin.ads.reward.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrovo.naga.plugin.ads.AdsUtils;

public class RewardCloseDialog extends Dialog {
    public Context context;
    /**
     * Both click listeners read this field and cast it to RewardVideoView2.CloseDialogListener.
     * When it is null, a tap only dismisses the dialog.
     */
    public DialogListener listener;

    public RewardCloseDialog(Context context, DialogListener dialogListener) {
        super(context);
        this.context = context;
        this.listener = dialogListener;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Android requires window features to be requested before setContentView, so this must
        // stay ahead of it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        if (window != null) {
            // Keeps the status bar hidden over the full-screen ad.
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // A transparent window background lets the card's rounded corners show instead of the
            // default dialog frame.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // All sizes are given in dp and converted to pixels. The parts tile the card exactly: the
        // 277 dp width is two 138 dp buttons plus a 1 dp divider, and the 115 dp height is the 81
        // dp title plus the 34 dp button row.
        int cornerRadius = AdsUtils.dpToPx(10.0f, this.context);
        int dialogWidth = AdsUtils.dpToPx(277.0f, this.context);
        int dialogHeight = AdsUtils.dpToPx(115.0f, this.context);
        int buttonWidth = AdsUtils.dpToPx(138.0f, this.context);
        int buttonHeight = AdsUtils.dpToPx(34.0f, this.context);
        RelativeLayout relativeLayout = new RelativeLayout(this.context);
        GradientDrawable dialogBackground = new GradientDrawable();
        dialogBackground.setCornerRadius(cornerRadius);
        dialogBackground.setColor(Color.WHITE);
        relativeLayout.setBackground(dialogBackground);
        setContentView(relativeLayout, new ViewGroup.LayoutParams(dialogWidth, dialogHeight));
        int titleWidth = AdsUtils.dpToPx(277.0f, this.context);
        int titleHeight = AdsUtils.dpToPx(81.0f, this.context);
        TextView titleText = new TextView(this.context);
        titleText.setTextColor(-11708567);
        titleText.setTextSize(16.0f);
        titleText.setText("观看完整视频可获得奖励");
        titleText.setGravity(Gravity.CENTER);
        GradientDrawable titleBackground = new GradientDrawable();
        // GradientDrawable radii come as x,y pairs for top-left, top-right, bottom-right and
        // bottom-left. Setting only the first two pairs rounds the title's top corners to match
        // the card.
        titleBackground.setCornerRadii(new float[]{cornerRadius, cornerRadius, cornerRadius, cornerRadius, 0.0f, 0.0f, 0.0f, 0.0f});
        titleText.setBackground(titleBackground);
        relativeLayout.addView(titleText, new RelativeLayout.LayoutParams(titleWidth, titleHeight));
        TextView closeButton = new TextView(this.context);
        closeButton.setTextColor(-15461097);
        closeButton.setTextSize(16.0f);
        closeButton.setText("关闭广告");
        closeButton.setGravity(Gravity.CENTER);
        GradientDrawable closeBackground = new GradientDrawable();
        closeBackground.setColor(-3221024);
        // Only the last pair is set, which rounds the bottom-left corner where the close button
        // sits.
        closeBackground.setCornerRadii(new float[]{0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, cornerRadius, cornerRadius});
        closeButton.setBackground(closeBackground);
        RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(buttonWidth, buttonHeight);
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        relativeLayout.addView(closeButton, closeParams);
        int dividerWidth = AdsUtils.dpToPx(1.0f, this.context);
        TextView divider = new TextView(this.context);
        divider.setBackgroundColor(-5785920);
        RelativeLayout.LayoutParams dividerParams = new RelativeLayout.LayoutParams(dividerWidth, buttonHeight);
        // Places the divider between the buttons.
        dividerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        dividerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        relativeLayout.addView(divider, dividerParams);
        TextView continueButton = new TextView(this.context);
        continueButton.setTextColor(-14334075);
        continueButton.setTextSize(16.0f);
        continueButton.setText("继续观看");
        continueButton.setGravity(Gravity.CENTER);
        GradientDrawable continueBackground = new GradientDrawable();
        continueBackground.setColor(-3221024);
        // Only the third pair is set, which rounds the bottom-right corner where the continue
        // button sits.
        continueBackground.setCornerRadii(new float[]{0.0f, 0.0f, 0.0f, 0.0f, cornerRadius, cornerRadius, 0.0f, 0.0f});
        continueButton.setBackground(continueBackground);
        RelativeLayout.LayoutParams continueParams = new RelativeLayout.LayoutParams(buttonWidth, buttonHeight);
        continueParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        continueParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        relativeLayout.addView(continueButton, continueParams);
        // Each handler receives this dialog so it can dismiss it and read its listener.
        closeButton.setOnClickListener(new CloseClickListener(this));
        continueButton.setOnClickListener(new ContinuePlayClickListener(this));
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    public interface DialogListener {
    }
}
