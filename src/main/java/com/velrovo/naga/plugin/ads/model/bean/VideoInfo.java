/*
 * An ad's video source, first frame and cache type, plus the tracking url lists requested as it
 * starts, passes quartiles, completes, pauses and resumes.
 */
package com.velrovo.naga.plugin.ads.model.bean;

import java.util.ArrayList;

public class VideoInfo {
    public String src;
    public String firstFrame;
    public int cacheType;
    public ArrayList<String> start;
    public ArrayList<String> firstQuartile;
    public ArrayList<String> midpoint;
    public ArrayList<String> thirdQuartile;
    public ArrayList<String> complete;
    public ArrayList<String> resume;
    public ArrayList<String> pause;
}
