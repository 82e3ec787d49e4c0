/*
 * Runs as an AsyncTask: doInBackground fetches on a worker thread, and onPostExecute passes the
 * result, which may be null, to the listener on the main thread.
 */
package com.velrovo.naga.plugin.ads.common.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;

/**
 * Loads the image at one of its urls; when that fails it may take the first frame of the video
 * at the first url instead.
 */
@SuppressWarnings("deprecation")
public class ImageLoadTask extends AsyncTask<String, Void, Bitmap> {
    public interface Listener {
        void onImageLoaded(Bitmap bitmap);
    }

    public final int index;
    public final boolean videoFrameFallback;
    public final Listener listener;

    public ImageLoadTask(int index, boolean videoFrameFallback, Listener listener) {
        this.index = index;
        this.videoFrameFallback = videoFrameFallback;
        this.listener = listener;
    }

    @Override
    protected Bitmap doInBackground(String... urls) {
        Bitmap bitmap = null;
        // An index past the end or an empty url skips the download; a stream that isn't an image
        // makes decodeStream return null, which also leads to the fallback.
        if (index < urls.length && !TextUtils.isEmpty(urls[index])) {
            try (InputStream in = new URL(urls[index]).openStream()) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception ignored) {
            }
        }
        // The fallback reads urls[0], not urls[index]; e.g. with index 1 and a broken image at
        // urls[1], the frame comes from the first url.
        if (bitmap == null && videoFrameFallback && urls.length > 0 && !TextUtils.isEmpty(urls[0])) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(urls[0], new HashMap<>());
                bitmap = retriever.getFrameAtTime(0);
            } catch (Exception ignored) {
            } finally {
                try {
                    // Released in finally so the retriever's native resources are freed whether or
                    // not a frame came back.
                    retriever.release();
                } catch (Exception ignored) {
                }
            }
        }
        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // Called even when both attempts failed, so the listener must accept null.
        listener.onImageLoaded(bitmap);
    }
}
