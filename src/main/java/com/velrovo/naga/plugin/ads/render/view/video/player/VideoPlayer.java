/*
 * Each prepare makes a new MediaPlayer and prepares it asynchronously. When it is ready, it
 * applies the stored mute state, reports the duration and starts without a separate call. While
 * playing, progressTick reports position and duration on UiHandler every PROGRESS_INTERVAL_MS and
 * reposts itself; start posts it, and pause, completion, errors, reset and release remove it.
 * After release nulls mediaPlayer, no method touches a player until prepare makes a new one.
 */
package com.velrovo.naga.plugin.ads.render.view.video.player;

import android.media.MediaPlayer;
import android.view.SurfaceHolder;

import com.velrovo.naga.plugin.ads.common.UiHandler;

/**
 * Plays one video with a MediaPlayer and tells its listener; progress every second while playing.
 */
public class VideoPlayer {
    public static final int PROGRESS_INTERVAL_MS = 1000;

    public MediaPlayer mediaPlayer;
    public boolean muted;
    public boolean prepared;
    public final VideoPlayerListener listener;
    private final Runnable progressTick = new Runnable() {
        @Override
        public void run() {
            // Stops reposting by itself once playback is no longer running.
            if (mediaPlayer != null && prepared && mediaPlayer.isPlaying()) {
                listener.onVideoProgress(mediaPlayer.getCurrentPosition(), mediaPlayer.getDuration());
                UiHandler.postDelayed(this, PROGRESS_INTERVAL_MS);
            }
        }
    };

    public VideoPlayer(VideoPlayerListener listener) {
        this.listener = listener;
    }

    public void prepare(String url, boolean mute) throws Exception {
        muted = mute;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(mp -> {
            prepared = true;
            // Uses muted rather than the prepare argument, so a setMute call made during
            // preparation is kept.
            setMute(muted);
            listener.onPrepared(mp.getDuration());
            start();
        });
        mediaPlayer.setOnCompletionListener(mp -> {
            stopTicks();
            listener.onCompletion();
        });
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            stopTicks();
            listener.onError(what, extra);
            // Returning true marks the error handled, so MediaPlayer does not also call the
            // completion listener.
            return true;
        });
        mediaPlayer.setOnInfoListener((mp, what, extra) -> {
            if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START || what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                // True at buffering start and false at its end; other info codes are ignored.
                listener.onBufferingChanged(what == MediaPlayer.MEDIA_INFO_BUFFERING_START);
            }
            return false;
        });
        mediaPlayer.setDataSource(url);
        mediaPlayer.prepareAsync();
    }

    public void setDisplay(SurfaceHolder holder) {
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(holder);
        }
    }

    public boolean isPlaying() {
        return mediaPlayer != null && prepared && mediaPlayer.isPlaying();
    }

    public void start() {
        // Does nothing, and sends no onStarted, when the player is unprepared or already playing.
        if (mediaPlayer != null && prepared && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
            listener.onStarted();
            // Removed first so only one tick chain runs; the first tick comes one interval after
            // start.
            stopTicks();
            UiHandler.postDelayed(progressTick, PROGRESS_INTERVAL_MS);
        }
    }

    public void resume() {
        start();
    }

    public void pause() {
        if (isPlaying()) {
            mediaPlayer.pause();
            stopTicks();
            listener.onPaused();
        }
    }

    public void setMute(boolean mute) {
        muted = mute;
        if (mediaPlayer != null) {
            float volume = mute ? 0f : 1f;
            mediaPlayer.setVolume(volume, volume);
        }
    }

    /**
     * Stops playback after an error; the player can't be used again.
     */
    public void reset() {
        stopTicks();
        // With prepared false, start, pause and isPlaying ignore the player, though mediaPlayer
        // stays set.
        prepared = false;
        if (mediaPlayer != null) {
            mediaPlayer.reset();
        }
    }

    public void release() {
        stopTicks();
        prepared = false;
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private void stopTicks() {
        UiHandler.removeCallbacks(progressTick);
    }
}
