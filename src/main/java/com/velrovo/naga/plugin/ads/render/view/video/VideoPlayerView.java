/*
 * Stacks a full-size SurfaceView, a black placeholder over it, and the Controller's bottom
 * progress bar and centered play button, in that drawing order. VideoPlayer reports into this
 * view, which updates the controls, requests the matching VideoInfo tracking urls through
 * RequestBuilder, then forwards the event to listener. The caller must set videoInfo, videoConfig
 * and listener first: prepare needs videoInfo, and every callback calls listener directly. The
 * surface callback gives the player its display when the surface is created and clears it when
 * destroyed.
 */
package com.velrovo.naga.plugin.ads.render.view.video;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.velrovo.naga.plugin.ads.model.bean.AdProperty;
import com.velrovo.naga.plugin.ads.model.bean.VideoInfo;
import com.velrovo.naga.plugin.ads.network.tracking.RequestBuilder;
import com.velrovo.naga.plugin.ads.render.view.video.player.VideoPlayer;
import com.velrovo.naga.plugin.ads.render.view.video.player.VideoPlayerListener;
import com.velrovo.naga.plugin.ads.report.ReportContext;

import java.util.List;

/**
 * Shows an ad's video: its surface, a placeholder until it plays, and a progress bar. Playback
 * events go to the listener, and the video's tracking urls are requested as it plays.
 */
public class VideoPlayerView extends FrameLayout implements VideoPlayerListener {
    public VideoInfo videoInfo;
    public ReportContext reportContext;
    public AdProperty videoConfig;
    public boolean progressVisible = true;
    public VideoPlayerListener listener;
    public final SurfaceView surfaceView;
    public final View placeHolder;
    public final Controller controller;
    /**
     * Built in the field initializer, before the constructor body runs, so the surface callback
     * can use it; it reports back to this view.
     */
    public final VideoPlayer player = new VideoPlayer(this);
    /**
     * How many quartiles have been tracked, 0 to 3; it is never reset, so each quartile fires once
     * per view.
     */
    private int quartile;
    /**
     * Separates the first onStarted, which sends start urls, from later ones, which send resume
     * urls.
     */
    private boolean started;

    /**
     * The controls over the video.
     */
    public class Controller {
        public final ProgressBar progressBar;
        public final View playButton;

        Controller(Context context) {
            // The horizontal style attribute gives a bar with progress rather than a spinner.
            progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
            playButton = new View(context);
            playButton.setBackgroundResource(android.R.drawable.ic_media_play);
            playButton.setVisibility(GONE);
            // This addView is the outer view's, so the controls are added last and drawn above the
            // placeholder.
            addView(progressBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
            addView(playButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }

        public void setProgressVisibility(boolean visible) {
            progressBar.setVisibility(visible ? VISIBLE : GONE);
        }

        public void setPlayButtonVisibility(boolean visible) {
            playButton.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    public VideoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new SurfaceView(context);
        // Added first, so it is drawn beneath everything else.
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        placeHolder = new View(context);
        placeHolder.setBackgroundColor(Color.BLACK);
        // Stays black until onStarted hides it.
        addView(placeHolder, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        controller = new Controller(context);
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                player.setDisplay(holder);
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // Detaches the surface so the player is not left drawing to a destroyed one.
                player.setDisplay(null);
            }
        });
    }

    public VideoPlayerView setListener(VideoPlayerListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * The ad's autoplay setting (1: starts muted); 2 when the ad has none.
     */
    public int getAutoPlay() {
        // With no videoConfig this gives 2, so prepare passes mute false.
        return videoConfig == null ? 2 : videoConfig.autoplay;
    }

    public void prepare() throws Exception {
        controller.setProgressVisibility(progressVisible);
        // VideoPlayer starts playback by itself once prepared.
        player.prepare(videoInfo.src, getAutoPlay() == 1);
    }

    public VideoPlayer getPlayer() {
        return player;
    }

    public Controller getController() {
        return controller;
    }

    public void setPlaceHolderVisibility(boolean visible) {
        placeHolder.setVisibility(visible ? VISIBLE : GONE);
    }

    public void release() {
        player.release();
    }

    /**
     * Gives the video view the size w x h.
     */
    public void updateVideoSize(int width, int height) {
        // Needs existing layout params, so call this only after the view has been added to a
        // parent.
        ViewGroup.LayoutParams params = getLayoutParams();
        params.width = width;
        params.height = height;
        setLayoutParams(params);
    }

    /**
     * Fits the video's picture into w x h, keeping its shape.
     */
    public void updateSurfaceSize(int width, int height) {
        int videoWidth = player.mediaPlayer == null ? 0 : player.mediaPlayer.getVideoWidth();
        int videoHeight = player.mediaPlayer == null ? 0 : player.mediaPlayer.getVideoHeight();
        ViewGroup.LayoutParams params = surfaceView.getLayoutParams();
        if (videoWidth > 0 && videoHeight > 0) {
            // Takes the smaller fit ratio so the picture fits both ways: a 1280x720 video in
            // 1080x1920 gets scale min(0.84375, 2.67) = 0.84375, giving 1080x607. With no player
            // or no known video size, w x h is used as given.
            float scale = Math.min((float) width / videoWidth, (float) height / videoHeight);
            width = (int) (videoWidth * scale);
            height = (int) (videoHeight * scale);
        }
        params.width = width;
        params.height = height;
        surfaceView.setLayoutParams(params);
    }

    private void track(List<String> urls) {
        if (urls != null) {
            new RequestBuilder(urls).send();
        }
    }

    @Override
    public void onPrepared(int duration) {
        // Progress positions are milliseconds too, so the bar is full exactly at the duration.
        controller.progressBar.setMax(duration);
        listener.onPrepared(duration);
    }

    @Override
    public void onStarted() {
        // The black cover is hidden only once playback has started.
        setPlaceHolderVisibility(false);
        controller.setPlayButtonVisibility(false);
        track(started ? videoInfo.resume : videoInfo.start);
        started = true;
        listener.onStarted();
    }

    @Override
    public void onPaused() {
        controller.setPlayButtonVisibility(true);
        // Pause urls go out on every pause, not once.
        track(videoInfo.pause);
        listener.onPaused();
    }

    @Override
    public void onCompletion() {
        // Fills the bar, since the last one-second tick can fall short of the end.
        controller.progressBar.setProgress(controller.progressBar.getMax());
        track(videoInfo.complete);
        listener.onCompletion();
    }

    @Override
    public void onPlaybackStopped() {
        listener.onPlaybackStopped();
    }

    @Override
    public void onError(int what, int extra) {
        listener.onError(what, extra);
    }

    @Override
    public void onBufferingChanged(boolean buffering) {
        listener.onBufferingChanged(buffering);
    }

    @Override
    public void onVideoProgress(int position, int duration) {
        controller.progressBar.setProgress(position);
        // Quartile tracking: first, midpoint and third quartile, each once.
        while (quartile < 3 && duration > 0 && position >= duration * (quartile + 1) / 4) {
            quartile++;
            track(quartile == 1 ? videoInfo.firstQuartile : quartile == 2 ? videoInfo.midpoint : videoInfo.thirdQuartile);
        }
        listener.onVideoProgress(position, duration);
    }
}
