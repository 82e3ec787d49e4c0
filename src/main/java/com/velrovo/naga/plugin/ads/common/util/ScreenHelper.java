package com.velrovo.naga.plugin.ads.common.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Keeps a full-screen activity's content above the soft keyboard, which such a window does not
 * resize for: the content's height follows the visible frame.
 */
public class ScreenHelper {
    public final View content;
    private int lastHeight;

    public ScreenHelper(Activity activity) {
        FrameLayout frame = (FrameLayout) activity.findViewById(android.R.id.content);
        content = frame.getChildAt(0);
        content.getViewTreeObserver().addOnGlobalLayoutListener(this::resize);
    }

    private void resize() {
        Rect visible = new Rect();
        content.getWindowVisibleDisplayFrame(visible);
        int height = visible.bottom - visible.top;
        if (height != lastHeight && height > 0) {
            lastHeight = height;
            ViewGroup.LayoutParams params = content.getLayoutParams();
            params.height = height;
            content.requestLayout();
        }
    }
}
