package com.velrovo.naga.plugin.ads.reward.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrovo.naga.plugin.ads.AdsUtils;

/**
 * Confirmation dialog with a close button and a continue button. It cannot be cancelled by back or
 * by an outside touch, so one of the buttons must be chosen.
 */
public class RewardCloseDialog extends Dialog {
    public Context context;
    public DialogListener listener;

    public RewardCloseDialog(Context context, DialogListener dialogListener) {
        super(context);
        this.context = context;
        this.listener = dialogListener;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // 1 is Window.FEATURE_NO_TITLE. Android requires window features to be requested before
        // setContentView, so this must stay ahead of it.
        requestWindowFeature(1);
        Window window = getWindow();
        if (window != null) {
            // 1024 is FLAG_FULLSCREEN, which keeps the status bar hidden over the full-screen ad.
            window.addFlags(1024);
            // A transparent window background lets only the rounded white layout show.
            window.setBackgroundDrawable(new ColorDrawable(0));
        }
        int cornerRadius = AdsUtils.dpToPx(10.0f, this.context);
        int dialogWidth = AdsUtils.dpToPx(277.0f, this.context);
        int dialogHeight = AdsUtils.dpToPx(115.0f, this.context);
        // Two 138 dp buttons plus the 1 dp divider fill the 277 dp width: 138 + 1 + 138 = 277.
        int buttonWidth = AdsUtils.dpToPx(138.0f, this.context);
        int buttonHeight = AdsUtils.dpToPx(34.0f, this.context);
        RelativeLayout relativeLayout = new RelativeLayout(this.context);
        GradientDrawable gradientDrawable = new GradientDrawable();
        float f = (float) cornerRadius;
        gradientDrawable.setCornerRadius(f);
        gradientDrawable.setColor(-1);
        relativeLayout.setBackground(gradientDrawable);
        // The 115 dp height is the 81 dp title plus the 34 dp button row.
        setContentView(relativeLayout, new ViewGroup.LayoutParams(dialogWidth, dialogHeight));
        int titleWidth = AdsUtils.dpToPx(277.0f, this.context);
        int titleHeight = AdsUtils.dpToPx(81.0f, this.context);
        TextView textView = new TextView(this.context);
        textView.setTextColor(-11708567);
        textView.setTextSize(16.0f);
        textView.setText("观看完整视频可获得奖励");
        textView.setGravity(17);
        GradientDrawable gradientDrawable2 = new GradientDrawable();
        // Radii come in x/y pairs ordered top-left, top-right, bottom-right, bottom-left. Only the
        // top corners are rounded here.
        gradientDrawable2.setCornerRadii(new float[]{f, f, f, f, 0.0f, 0.0f, 0.0f, 0.0f});
        textView.setBackground(gradientDrawable2);
        relativeLayout.addView(textView, new RelativeLayout.LayoutParams(titleWidth, titleHeight));
        TextView textView2 = new TextView(this.context);
        textView2.setTextColor(-15461097);
        textView2.setTextSize(16.0f);
        textView2.setText("关闭广告");
        textView2.setGravity(17);
        gradientDrawable2 = new GradientDrawable();
        gradientDrawable2.setColor(-3221024);
        // Only the bottom-left corner is rounded, to match the dialog's outer corner.
        gradientDrawable2.setCornerRadii(new float[]{0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, f, f});
        textView2.setBackground(gradientDrawable2);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(buttonWidth, buttonHeight);
        // 9 and 12 are ALIGN_PARENT_LEFT and ALIGN_PARENT_BOTTOM.
        layoutParams.addRule(9);
        layoutParams.addRule(12);
        relativeLayout.addView(textView2, layoutParams);
        int dividerWidth = AdsUtils.dpToPx(1.0f, this.context);
        TextView textView3 = new TextView(this.context);
        textView3.setBackgroundColor(-5785920);
        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(dividerWidth, buttonHeight);
        // 14 is CENTER_HORIZONTAL, which places the divider between the buttons.
        layoutParams2.addRule(14);
        layoutParams2.addRule(12);
        relativeLayout.addView(textView3, layoutParams2);
        TextView textView4 = new TextView(this.context);
        textView4.setTextColor(-14334075);
        textView4.setTextSize(16.0f);
        textView4.setText("继续观看");
        textView4.setGravity(17);
        gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(-3221024);
        // Only the bottom-right corner is rounded.
        gradientDrawable.setCornerRadii(new float[]{0.0f, 0.0f, 0.0f, 0.0f, f, f, 0.0f, 0.0f});
        textView4.setBackground(gradientDrawable);
        RelativeLayout.LayoutParams layoutParams3 = new RelativeLayout.LayoutParams(buttonWidth, buttonHeight);
        // 11 is ALIGN_PARENT_RIGHT.
        layoutParams3.addRule(11);
        layoutParams3.addRule(12);
        relativeLayout.addView(textView4, layoutParams3);
        textView2.setOnClickListener(new CloseClickListener(this));
        textView4.setOnClickListener(new ContinuePlayClickListener(this));
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    public interface DialogListener {
    }
}
