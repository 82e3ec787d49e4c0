package com.velrovo.naga.plugin.ads.core.js;

import android.webkit.WebView;

import com.velrovo.naga.plugin.ads.common.bridge.JsMessenger;

/**
 * Sends the video's events to the end-card page; remembers the last second of progress sent.
 */
public class VideoEventReporter extends JsMessenger {
    public int lastReportedSecond;

    public VideoEventReporter(WebView webView) {
        super(webView);
    }
}
