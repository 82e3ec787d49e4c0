package com.velrovo.naga.plugin.ads.common.bridge;

/**
 * Where page events are sent.
 */
public interface ReportTarget {
}
