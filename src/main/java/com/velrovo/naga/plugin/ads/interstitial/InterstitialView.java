/*
 * Names the interstitial host role; it adds no members to AdInteractionListener.
 */
package com.velrovo.naga.plugin.ads.interstitial;

import com.velrovo.naga.plugin.ads.formats.web.callback.AdInteractionListener;

public interface InterstitialView extends AdInteractionListener {
}
