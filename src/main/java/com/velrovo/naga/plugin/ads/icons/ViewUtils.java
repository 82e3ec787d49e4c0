package com.velrovo.naga.plugin.ads.icons;

import android.graphics.Rect;
import android.view.View;

public final class ViewUtils {
    private ViewUtils() {
    }

    public static boolean hasMinSize(View view, int width, int height) {
        return view.getWidth() >= width && view.getHeight() >= height;
    }

    /**
     * Whether at least width x height pixels of the view are on screen.
     */
    public static boolean isVisible(View view, int width, int height) {
        Rect rect = new Rect();
        return view.isShown() && view.getGlobalVisibleRect(rect) && rect.width() >= width && rect.height() >= height;
    }
}
