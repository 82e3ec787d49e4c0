/*
 * Each constant names a PNG under /naga_icons/ on the class path, decodes it on first use and
 * keeps the bitmap. Any exception is swallowed and a null result is not kept, so a later call
 * tries again.
 */
package com.velrovo.naga.plugin.ads.util.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

/**
 * The plug-in's icons, small images shipped with its classes.
 */
public enum Icons {
    REWARD_CLOSE("reward_close.png"),
    AUDIO_MUTED_ON("audio_muted_on.png"),
    AUDIO_MUTED_OFF("audio_muted_off.png"),
    TOAST_CLOSE("toast_close.png");

    public final String file;
    private Bitmap bitmap;

    Icons(String file) {
        this.file = file;
    }

    /**
     * Synchronized per constant, so two threads asking at once decode the file only once.
     */
    public synchronized Bitmap getBitmap() {
        if (bitmap == null) {
            try (InputStream in = Icons.class.getResourceAsStream("/naga_icons/" + file)) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception ignored) {
            }
        }
        return bitmap;
    }
}
