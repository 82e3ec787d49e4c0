/*
 * Plain int settings of an ad; VideoPlayerView starts the video muted when autoplay is 1.
 */
package com.velrovo.naga.plugin.ads.model.bean;

public class AdProperty {
    public int etime;
    public int width;
    public int height;
    public int autoplay;
    public int style;
    public int showDelay;
}
