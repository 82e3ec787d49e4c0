package com.velrovo.naga.plugin.ads.report;

/**
 * The tracking context of one click.
 */
public class TrackingParams {
}
