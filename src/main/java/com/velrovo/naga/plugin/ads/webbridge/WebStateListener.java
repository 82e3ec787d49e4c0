/*
 * Marker interface with no methods; WebTracker implements it so it can be used wherever a web
 * state listener is expected.
 */
package com.velrovo.naga.plugin.ads.webbridge;

public interface WebStateListener {
}
