/*
 * Lays out a horizontal row pinned to the bottom of this frame: a fixed-size icon, a stacked title
 * and description that take the spare width, and a fixed-size call-to-action button. The frame and
 * its four parts share one click handler, which passes the tapped view to listener. The listener
 * tells the parts apart by comparing that view with these public fields. Taps made before listener
 * is set are dropped.
 */
package com.velrovo.naga.plugin.ads.reward.ui.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velrovo.naga.plugin.ads.AdsUtils;
import com.velrovo.naga.plugin.ads.reward.ui.BottomBarListener;

/**
 * The download bar at the bottom of a rewarded video: icon, title, description and the call to
 * action. A tap on the bar or one of its parts goes to {@link #listener} with that view.
 */
public class DownloadBarView extends FrameLayout implements View.OnClickListener {
    public final ImageView iconView;
    public final TextView titleView;
    public final TextView descView;
    public final CtaButtonView ctaButton;
    public BottomBarListener listener;

    public DownloadBarView(Context context) {
        super(context);
        setBackgroundColor(0xE6FFFFFF);
        int pad = AdsUtils.dpToPx(8, context);
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(pad, pad, pad, pad);
        iconView = new ImageView(context);
        int icon = AdsUtils.dpToPx(48, context);
        row.addView(iconView, new LinearLayout.LayoutParams(icon, icon));
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setPadding(pad, 0, pad, 0);
        titleView = new TextView(context);
        titleView.setTextColor(0xFF212121);
        descView = new TextView(context);
        descView.setTextColor(0xFF757575);
        texts.addView(titleView);
        texts.addView(descView);
        // Width 0 with weight 1 gives the text column whatever width the icon and button leave, so
        // long titles shrink instead of pushing the button off the bar.
        row.addView(texts, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        ctaButton = new CtaButtonView(context);
        row.addView(ctaButton, new LinearLayout.LayoutParams(AdsUtils.dpToPx(96, context), AdsUtils.dpToPx(36, context)));
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        // The frame is in the list as well, so taps on the row's padding, which the non-clickable
        // row does not consume, also reach the listener.
        for (View part : new View[]{this, iconView, titleView, descView, ctaButton}) {
            part.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onClick(v);
        }
    }
}
