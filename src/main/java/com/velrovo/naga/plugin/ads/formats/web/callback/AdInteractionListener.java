package com.velrovo.naga.plugin.ads.formats.web.callback;

import com.velrovo.naga.plugin.ads.formats.web.base.AdStateListener;

/**
 * An ad screen that the ad can close, and that may be closed once allowed.
 */
public interface AdInteractionListener extends AdStateListener {
    void onClose();

    void setCloseable(boolean allow);
}
