package com.velrovo.naga.plugin.ads.model.bean;

import java.util.ArrayList;

/**
 * The reward bar shown over a rewarded video. Times are in seconds.
 */
public class RewardToastBar {
    public int delaySeconds;
    public int durationSeconds;
    public boolean showClose;
    public int style;
    public String barUrl;
    public String toastContent;
    public float widthRatio;
    public float toastDuration;
    public ArrayList<String> toastShowTracking;
    public ArrayList<String> deeplinkTracking;
}
