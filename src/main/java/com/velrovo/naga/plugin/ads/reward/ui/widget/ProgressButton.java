package com.velrovo.naga.plugin.ads.reward.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.widget.Button;

/**
 * A call-to-action button that fills from the left with its progress, in the progress
 * colour(s), and shows the percentage.
 */
public class ProgressButton extends Button {
    /** The filled part; its bounds follow the progress. */
    public final GradientDrawable backgroundDrawable = new GradientDrawable();
    public int progress;
    public int textColor;
    public int progressTextColor;

    public ProgressButton(Context context) {
        super(context);
        backgroundDrawable.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
    }

    public void setProgressColors(int[] colors) {
        backgroundDrawable.setColors(colors);
    }

    public void setProgressColor(int color) {
        backgroundDrawable.setColor(color);
    }

    public void setProgressTextColor(int color) {
        progressTextColor = color;
    }

    public void setCornerRadius(int radius) {
        backgroundDrawable.setCornerRadius(radius);
    }

    /**
     * Shows the progress, 0 to 100, with its percentage as the text.
     */
    public void setProgress(int progress) {
        setVisualProgress(progress);
        setText(progress + "%");
    }

    /**
     * Shows the progress without changing the text.
     */
    public void setVisualProgress(int progress) {
        if (this.progress == 0 && progress > 0) {
            textColor = getCurrentTextColor();
            setTextColor(progressTextColor);
        }
        this.progress = progress;
        invalidate();
    }

    public void finishProgress() {
        if (progress > 0) {
            setTextColor(textColor);
        }
        progress = 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (progress > 0) {
            backgroundDrawable.setBounds(0, 0, getWidth() * progress / 100, getHeight());
            backgroundDrawable.draw(canvas);
        }
        super.onDraw(canvas);
    }
}
