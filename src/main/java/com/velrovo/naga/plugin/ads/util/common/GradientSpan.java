package com.velrovo.naga.plugin.ads.util.common;

import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.UpdateAppearance;

/**
 * Paints text with a left-to-right colour gradient.
 */
public class GradientSpan extends CharacterStyle implements UpdateAppearance {
    public final int startColor;
    public final int endColor;

    public GradientSpan(int startColor, int endColor) {
        this.startColor = startColor;
        this.endColor = endColor;
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        // The span's own width is not known here: the gradient runs over about six characters.
        paint.setShader(new LinearGradient(0, 0, paint.getTextSize() * 6, 0, startColor, endColor, Shader.TileMode.CLAMP));
    }
}
