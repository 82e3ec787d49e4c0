package com.velrovo.naga.plugin.ads.webbridge;

import com.velrovo.naga.plugin.ads.report.timeline.TimelineEventType;

/**
 * Keeps the timeline of a browsed page.
 */
public interface WebEventRecorder {
    void recordEvent(String name, TimelineEventType type);
}
