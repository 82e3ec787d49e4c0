/*
 * Holds the attach state, volatile so bridge-thread reads see UI-thread writes, plus a JsMessenger
 * for pushing changes to the page.
 */
package com.velrovo.naga.plugin.ads.webbridge2;

import android.webkit.WebView;

import com.velrovo.naga.plugin.ads.common.bridge.JsMessenger;

public class ViewState {

    public final JsMessenger bridge;
    public volatile String state = null;

    public ViewState(WebView webView) {
        this.bridge = new JsMessenger(webView);
    }
}
