package com.velrovo.naga.plugin.ads.render.view.video.player;

/**
 * Hears what the video player does. Times are in milliseconds.
 */
public interface VideoPlayerListener {
    void onPrepared(int duration);

    void onStarted();

    void onPaused();

    void onCompletion();

    void onPlaybackStopped();

    void onError(int what, int extra);

    void onBufferingChanged(boolean buffering);

    /**
     * About once a second while playing.
     */
    void onVideoProgress(int position, int duration);
}
