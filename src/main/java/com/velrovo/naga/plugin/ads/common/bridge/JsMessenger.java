package com.velrovo.naga.plugin.ads.common.bridge;

import android.webkit.WebView;

import com.velrovo.naga.plugin.ads.common.UiHandler;

import org.json.JSONObject;

/**
 * Sends named events to the page script of a WebView: the page receives
 * {@code window.nagaOnEvent(event, json)}, json being a JSON string or null.
 */
public class JsMessenger implements ReportTarget {
    public static final String RECEIVER = "window.nagaOnEvent";

    public final WebView webView;

    public JsMessenger(WebView webView) {
        this.webView = webView;
    }

    public void send(String json, String event) {
        if (webView == null) {
            return;
        }
        final String script = RECEIVER + "&&" + RECEIVER + "(" + JSONObject.quote(event) + ","
                + (json == null ? "null" : JSONObject.quote(json)) + ")";
        UiHandler.post(() -> {
            try {
                webView.evaluateJavascript(script, null);
            } catch (Throwable ignored) {
                // The view may already be destroyed.
            }
        });
    }
}
