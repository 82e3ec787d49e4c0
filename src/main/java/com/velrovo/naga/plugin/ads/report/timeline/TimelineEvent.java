package com.velrovo.naga.plugin.ads.report.timeline;

/**
 * One entry of a page's timeline; ts is wall-clock milliseconds.
 */
public class TimelineEvent {
    public final String name;
    public final long ts;
    public final TimelineEventType type;

    public TimelineEvent(String name, long ts, TimelineEventType type) {
        this.name = name;
        this.ts = ts;
        this.type = type;
    }
}
