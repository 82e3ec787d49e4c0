package com.velrovo.naga.plugin.ads.model.bean;

import com.velrovo.naga.plugin.ads.config.AdConfig;

/**
 * One ad of the "ads" array of a response.
 */
public class AdItem {
    public AdExt ext;
    /** The raw ad JSON. */
    public String json;
    public int format;
    public double price;
    public String piid;
    public String reportInfo;
    public AdProperty property;
    /** On the elapsedRealtime clock. */
    public long expireTime;
    /** The "adm" object; null when the ad has none. */
    public AdMedia content;
    /** The ad's own "config" over the global config; never null once parsed. */
    public AdConfig settings;
    /** 1-based position in the response, failed entries counted. */
    public int position;
}
