/*
 * Builds a solid-coloured frame holding one TextView with centred text, and callers set the label
 * through textView. The frame takes whatever click listener is set on it.
 */
package com.velrovo.naga.plugin.ads.reward.ui.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * The call-to-action button of the download bar.
 */
public class CtaButtonView extends FrameLayout {
    public String text;
    public final TextView textView;

    public CtaButtonView(Context context) {
        super(context);
        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(0xFFFFFFFF);
        setBackgroundColor(0xFFF8A337);
        // MATCH_PARENT in both directions makes the text centre within the whole button rather
        // than only within its own wrapped size.
        addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }
}
