/*
 * Collects named timeline events for a web page. recordEvent stamps each event with a time
 * anchored at the first call's wall clock, so later wall-clock changes do not shift the timeline.
 * It then appends the event on the UI thread. addEvent instead appends at once on the caller's
 * thread with the time it is given.
 */
package com.velrovo.naga.plugin.ads.webbridge;

import android.os.SystemClock;

import com.velrovo.naga.plugin.ads.common.UiHandler;
import com.velrovo.naga.plugin.ads.report.timeline.TimelineEvent;
import com.velrovo.naga.plugin.ads.report.timeline.TimelineEventType;

import java.util.ArrayList;
import java.util.List;

public class DurationTracker implements WebEventRecorder {
    public List<TimelineEvent> events;

    public long totalDuration;

    public long lastDuration;

    public long pauseCount;

    public long lastPauseTime;

    public String name;

    public long startWallTime = 0;
    public long startElapsedTime = 0;
    public WebConfig config;

    public DurationTracker(String name,WebConfig config) {
        this.name = name;
        this.config = config;
    }

    public final void addEvent(long ts, TimelineEventType type) {
        if (this.events == null) {
            this.events = new ArrayList<>();
        }
        this.events.add(new TimelineEvent(name, ts, type));

    }

    public final void recordEvent(final String name, final TimelineEventType type) {
        // A null name records nothing and does not set the anchor.
        if (name == null) {
            return;
        }
        // The anchor is taken once, and a startWallTime of 0 marks it unset.
        if (this.startWallTime == 0) {
            this.startElapsedTime = SystemClock.elapsedRealtime();
            this.startWallTime = System.currentTimeMillis();
        }
        // Wall-clock start plus monotonic elapsed time
        final long ts = this.startWallTime + SystemClock.elapsedRealtime() - this.startElapsedTime;
        // ts is computed before posting, so the event keeps its call time even if the post runs
        // later.
        UiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (events == null) {
                    events = new ArrayList<>();
                }
                events.add(new TimelineEvent(name, ts, type));
            }
        });
    }
}
