/*
 * Passes url to an ImageLoadTask run through TaskUtils and puts the resulting bitmap into the
 * given view. Set url before calling into. An empty url or a null view makes the call do nothing.
 */
package com.velrovo.naga.plugin.ads.util.image;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.velrovo.naga.plugin.ads.common.util.ImageLoadTask;
import com.velrovo.naga.plugin.ads.common.util.TaskUtils;

/**
 * Loads the image at {@link #url} in the background into an ImageView.
 */
public class ImageLoader {
    public final Context context;
    public String url;

    public ImageLoader(Context context) {
        this.context = context;
    }

    public void into(final ImageView imageView) {
        if (TextUtils.isEmpty(url) || imageView == null) {
            return;
        }
        TaskUtils.execute(new ImageLoadTask(0, false, bitmap -> {
            // A null bitmap leaves the view's current image as it was.
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            }
        }), new String[]{url});
    }
}
