/*
 * Wraps a WebView as a page host, with a loaded flag that starts false and is never set by this
 * class.
 */
package com.velrovo.naga.plugin.ads.webbridge;

import android.webkit.WebView;

public class WebViewHolder implements WebBrowser.PageHost {
    public WebView webView;
    public boolean loaded = false;

    public WebViewHolder(WebView webView) {
        this.webView = webView;
    }
}
