package com.velrovo.naga.plugin.ads.report;

import com.velrovo.naga.plugin.ads.formats.web.base.AdStateListener;
import com.velrovo.naga.plugin.ads.model.bean.AdItem;
import com.velrovo.naga.plugin.ads.reward.RewardInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The state of one ad from its load to its display.
 */
public class ReportContext {
    public AdItem adItem;
    public String requestId;
    /** The reward the request asked for; it overrides the ad's own. */
    public RewardInfo rewardSetting;
    /** Who hears of the ad's exposure and clicks: the ad handle's wrapper, then its activity. */
    public AdStateListener listener;
    /** The ad's timeline: name and value pairs in the order recorded. */
    public final List<String[]> events = Collections.synchronizedList(new ArrayList<>());

    public void recordEvent(String name, String value) {
        events.add(new String[]{name, value});
    }
}
