/*
 * Object exposed to page script. Its postMessage answers only get_view_state, returning JSON such
 * as {"state": "attached"}; any other action, or a missing ViewState, returns null.
 */
package com.velrovo.naga.plugin.ads.webbridge2;

import android.webkit.JavascriptInterface;

public class JsBridge {

    public final ViewState viewState;

    public JsBridge(ViewState state) {
        this.viewState = state;
    }

    @JavascriptInterface
    public String postMessage(String msg, String action) {
        String result = null;
        if ("get_view_state".equals(action)) {
            if (viewState != null) {
                String state = viewState.state;
                result = "{\"state\": \"" + state + "\"}";
            }
        }
        return result;
    }
}
