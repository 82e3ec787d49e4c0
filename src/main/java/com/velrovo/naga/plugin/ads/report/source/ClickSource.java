package com.velrovo.naga.plugin.ads.report.source;

/**
 * Where a click came from.
 */
public enum ClickSource {
    WEB
}
