/*
 * Base view for a rewarded video ad: it plays the video, shows a cover image and relays player
 * events. setData validates the media, inflates the subclass layout, places a VideoPlayerView in
 * the video container, prepares it and starts loading the cover. Subclasses supply the layout, the
 * end card WebView, the expect info and the completion handling. Completion and stop events lead
 * to onVideoComplete, errors go to the EndCardCallback, and onPrepared uses the video size to
 * choose the gravity and whether the cover shows. The activity's lifecycle events are passed to
 * the end card page as messages.
 */
package com.velrovo.naga.plugin.ads.reward.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.velrovo.naga.ads.OpenExpectInfo;
import com.velrovo.naga.plugini.PluginX;
import com.velrovo.naga.plugini.res.Resource;
import com.velrovo.naga.plugin.ads.AdsUtils;
import com.velrovo.naga.plugin.ads.common.util.ImageLoadTask;
import com.velrovo.naga.plugin.ads.common.util.TaskUtils;
import com.velrovo.naga.plugin.ads.common.util.UrlUtils;
import com.velrovo.naga.plugin.ads.common.bridge.JsMessenger;
import com.velrovo.naga.plugin.ads.model.bean.AdItem;
import com.velrovo.naga.plugin.ads.model.bean.AdMedia;
import com.velrovo.naga.plugin.ads.formats.web.base.AdContentView;
import com.velrovo.naga.plugin.ads.render.view.video.VideoPlayerView;
import com.velrovo.naga.plugin.ads.render.view.video.player.VideoPlayerListener;
import com.velrovo.naga.plugin.ads.report.AdException;
import com.velrovo.naga.plugin.ads.report.ReportEventType;

import lombok.SneakyThrows;

public abstract class RewardVideoView extends AdContentView implements ImageLoadTask.Listener, VideoPlayerListener {
    public FrameLayout videoViewContainer;
    public Activity activity;
    public Bitmap coverBitmap;
    /**
     * Set when onPrepared decides the cover must show for orientation 1 content, so a cover that
     * loads later is still shown.
     */
    public boolean coverForced = false;
    public Resource resources = PluginX.getResource();
    public ImageView imageView;
    public ImageLoadTask imageLoadTask;
    public VideoPlayerView videoContainer;
    public View rootView;

    public abstract WebView getEndCardWebView();

    public abstract int getLayoutId();

    public abstract OpenExpectInfo getOpenExpectInfo();

    public abstract void setupViews();

    public abstract void onVideoComplete();

    /**
     * The bitmap is always kept, but it is shown right away only when orientation is not 1 or
     * coverForced is set. Otherwise onPrepared may show it later.
     */
    @Override
    public void onImageLoaded(Bitmap bitmap) {
        if (bitmap != null) {
            this.coverBitmap = bitmap;
            if (this.adItem.content.orientation != 1 || this.coverForced) {
                showCover();
            }
        }
    }

    @Override
    public void onError(int what, int extra) {
        // The player is reset before the EndCardCallback hears of the error. A callback of any
        // other type is not told.
        this.videoContainer.getPlayer().reset();
        if (this.callback instanceof EndCardCallback) {
            ((EndCardCallback) this.callback).onVideoError();
        }
    }

    @Override
    public void onBufferingChanged(boolean buffering) {
    }

    @Override
    public void onStarted() {
        onRenderSuccess();
    }

    @Override
    public void onPlaybackStopped() {
        // A stop counts as completion, and the progress indicator is made visible first.
        this.videoContainer.getController().setProgressVisibility(true);
        onVideoComplete();
    }

    @Override
    public void onPaused() {
    }

    @Override
    public void onCompletion() {
        onVideoComplete();
    }

    public RewardVideoView(Context context) {
        super(context);
    }

    @Override
    @SneakyThrows
    public void setData(AdItem adItem) {
        super.setData(adItem);
        // This check sits outside the try, so missing or invalid video data raises
        // REWARD_VIDEO_DATA_ERROR. Any failure inside the try becomes CREATE_REWARD_VIDEO_ERROR
        // instead.
        if (this.adItem.content.video == null || !UrlUtils.isValid(this.adItem.content.video.src)) {
            throw new AdException(ReportEventType.REWARD_VIDEO_DATA_ERROR);
        }
        try {
            AdMedia adMedia = this.adItem.content;
            this.reportContext.recordEvent("load", String.valueOf(SystemClock.elapsedRealtime()));
            this.rootView = LayoutInflater.from(this.context).inflate(getLayoutId(), this);
            this.videoContainer = new VideoPlayerView(this.context, null);
            // onPrepared may later switch the gravity to the top.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            layoutParams.gravity = Gravity.CENTER;
            this.videoViewContainer = (FrameLayout) this.rootView.findViewById(this.resources.id().idOf("video_view_container"));
            this.videoViewContainer.addView(this.videoContainer, layoutParams);
            // The player view returned by setListener gets this ad's media, report context and
            // config before prepare() is called. Its progress is shown for every orientation value
            // except 1.
            VideoPlayerView playerView = this.videoContainer.setListener(this);
            playerView.videoInfo = adMedia.video;
            playerView.reportContext = this.reportContext;
            playerView.videoConfig = this.adItem.property;
            playerView.progressVisible = adMedia.orientation != 1;
            playerView.prepare();
            // The cover and prepare results can arrive in either order. coverForced and the null
            // checks in showCover handle both orders.
            loadCover();
            setupViews();
        } catch (Exception e) {
            e.printStackTrace();
            throw new AdException(ReportEventType.CREATE_REWARD_VIDEO_ERROR);
        }
    }

    public final void loadCover() {
        try {
            // A previous load that is still running is cancelled, so a stale task does not deliver
            // an old cover.
            if (this.imageLoadTask != null && this.imageLoadTask.getStatus() != AsyncTask.Status.FINISHED) {
                this.imageLoadTask.cancel(true);
            }
            this.imageView = (ImageView) this.rootView.findViewById(this.resources.id().idOf("place_holder"));
            this.imageLoadTask = new ImageLoadTask(1, true, this);
            // The task gets the video source and its first-frame URL. Any failure here is ignored,
            // and the view is simply left without a cover.
            TaskUtils.execute(this.imageLoadTask, new String[]{this.adItem.content.video.src, this.adItem.content.video.firstFrame});
        } catch (Exception e) {
        }
    }

    public void onHostPause() {
    }

    public void onBackPressed() {
    }

    /**
     * For orientation 1, a portrait video forces the cover. A video whose width-to-height ratio
     * reaches the screen's ratio is pinned to the top with the cover shown: a 1280x720 video
     * (1.78) on a 1080x2340 screen (about 0.46) is pinned. For other orientations only portrait
     * videos are tested: 720x1280 (0.5625) on that screen is pinned to the top, while a landscape
     * video stays centered.
     */
    @Override
    public void onPrepared(int duration) {
        int videoWidth = this.videoContainer.getPlayer().mediaPlayer.getVideoWidth();
        int videoHeight = this.videoContainer.getPlayer().mediaPlayer.getVideoHeight();
        float ratio;
        if (this.adItem.content.orientation == 1) {
            if (videoWidth < videoHeight) {
                this.coverForced = true;
                showCover();
            }
            // A zero height gives a ratio of 0 and avoids division by zero. Such a video fails the
            // ratio test whenever the screen ratio is positive.
            ratio = videoHeight == 0 ? 0.0f : ((float) videoWidth) / ((float) videoHeight);
            // Video at least as wide as the screen: pin it to the top and show the cover below
            if (ratio >= ((float) AdsUtils.getScreenWidth(this.context)) / ((float) AdsUtils.getScreenHeight(this.context))) {
                this.coverForced = true;
                showCover();
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) this.videoContainer.getLayoutParams();
                layoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                this.videoContainer.setLayoutParams(layoutParams);
            }
        } else if (videoWidth < videoHeight) {
            if (videoHeight != 0) {
                ratio = ((float) videoWidth) / ((float) videoHeight);
            } else {
                ratio = 0.0f;
            }
            if (ratio >= ((float) AdsUtils.getScreenWidth(this.context)) / ((float) AdsUtils.getScreenHeight(this.context))) {
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) this.videoContainer.getLayoutParams();
                layoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                this.videoContainer.setLayoutParams(layoutParams);
            }
        }
    }

    @Override
    public void release() {
        // Releases the player first, then marks the view destroyed and cancels any pending cover
        // load. Errors in the second part are swallowed.
        if (this.videoContainer != null) {
            this.videoContainer.release();
        }
        try {
            this.destroyed = true;
            if (this.imageLoadTask != null && this.imageLoadTask.getStatus() != AsyncTask.Status.FINISHED) {
                this.imageLoadTask.cancel(true);
            }
        } catch (Throwable th) {
        }
    }

    /**
     * Each report method sends one lifecycle event name to the end card WebView through a new
     * JsMessenger.
     */
    public void reportStart() {
        new JsMessenger(getEndCardWebView()).send(null, "activity_start");
    }

    public void reportStop() {
        new JsMessenger(getEndCardWebView()).send(null, "activity_stop");
    }

    public void reportRestart() {
        new JsMessenger(getEndCardWebView()).send(null, "activity_restart");
    }

    public void reportResume() {
        new JsMessenger(getEndCardWebView()).send(null, "activity_resume");
    }

    public final void showCover() {
        // Once the cover is visible, later calls leave it unchanged.
        if (this.imageView != null && this.coverBitmap != null && this.imageView.getVisibility() != View.VISIBLE) {
            this.imageView.setVisibility(View.VISIBLE);
            this.imageView.setImageBitmap(this.coverBitmap);
        }
    }

    /**
     * When the subclass supplies expect info, any missing label, icon URL and package name are
     * filled from the ad content. A null result is passed to onDismiss as null, and callbacks of
     * other types are not told.
     */
    public void notifyCompletion() {
        if (this.callback instanceof EndCardCallback) {
            OpenExpectInfo openExpectInfo = getOpenExpectInfo();
            if (openExpectInfo != null) {
                openExpectInfo = openExpectInfo.newBuilder().withLabelIfNull(this.adItem.content.appPkgLabel).withIconUrlIfNull(this.adItem.content.iconUrl).withPackageNameIfNull(this.adItem.content.appPkgName).build();
            }
            ((EndCardCallback) this.callback).onDismiss(openExpectInfo);
        }
    }
}
