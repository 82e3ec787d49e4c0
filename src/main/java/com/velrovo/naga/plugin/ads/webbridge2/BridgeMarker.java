/*
 * Declares no members, so any type can implement it without adding behaviour.
 */
package com.velrovo.naga.plugin.ads.webbridge2;

public interface BridgeMarker {

}
