package com.velrovo.naga.plugin.ads.icons;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import java.util.Arrays;
import java.util.List;

public final class ViewUtils {
    private ViewUtils() {
    }

    /**
     * Where a touch hit the view, and the view's size: x, y, width, height.
     */
    public static List<Integer> getTouchPoints(View view, MotionEvent event) {
        return Arrays.asList((int) event.getX(), (int) event.getY(), view.getWidth(), view.getHeight());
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
