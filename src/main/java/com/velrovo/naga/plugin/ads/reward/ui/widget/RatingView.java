/*
 * Draws five circles side by side: first a faint empty mark, then a tinted circle clipped to that
 * mark's share of rating. Each cell is a square whose side is the height or a fifth of the width,
 * whichever is smaller.
 */
package com.velrovo.naga.plugin.ads.reward.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A rating out of five, as five marks filled up to the rating.
 */
public class RatingView extends View {
    public float rating;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint emptyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RatingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RatingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        emptyPaint.setColor(0x33000000);
    }

    public void setRating(float rating) {
        this.rating = rating;
        invalidate();
    }

    public void setTint(int color) {
        paint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getHeight(), getWidth() / 5f);
        for (int i = 0; i < 5; i++) {
            float left = i * size;
            canvas.drawCircle(left + size / 2, getHeight() / 2f, size * 0.4f, emptyPaint);
            // Clamps mark i's share to 0..1. For rating 3.5, marks 0 to 2 get 1, mark 3 gets 0.5
            // and mark 4 gets 0, so mark 4 is drawn only empty.
            float filled = Math.max(0, Math.min(1, rating - i));
            if (filled > 0) {
                canvas.save();
                // Clipping to the left part of the cell fills the circle from the left, and
                // save/restore keeps this clip from cutting off later marks.
                canvas.clipRect(left, 0, left + size * filled, getHeight());
                canvas.drawCircle(left + size / 2, getHeight() / 2f, size * 0.4f, paint);
                canvas.restore();
            }
        }
    }
}
