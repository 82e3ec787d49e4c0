/*
 * Kinds of TimelineEvent: page start and finish, and host lifecycle steps.
 */
package com.velrovo.naga.plugin.ads.report.timeline;

public enum TimelineEventType {
    PAGE_START,
    PAGE_FINISH,
    HOST_START,
    HOST_RESTART,
    HOST_RESUME,
    HOST_PAUSE,
    HOST_STOP
}
