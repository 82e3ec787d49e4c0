/*
 * A small label of fixed ad text, white on translucent black, usable from layouts or from code.
 */
package com.velrovo.naga.plugin.ads.reward.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The small label that marks the content as an ad.
 */
public class AdLabelView extends TextView {
    public AdLabelView(Context context, AttributeSet attrs) {
        // Passes 0 as defStyleAttr.
        this(context, attrs, 0);
    }

    public AdLabelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setText("广告");
        // setTextSize takes sp by default.
        setTextSize(9);
        setTextColor(Color.WHITE);
        // ARGB black at alpha 0x66, about 40 percent.
        setBackgroundColor(0x66000000);
        // Padding in raw pixels, not dp.
        setPadding(4, 1, 4, 1);
    }
}
