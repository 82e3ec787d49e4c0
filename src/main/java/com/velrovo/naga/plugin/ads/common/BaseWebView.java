/*
 * A WebView whose applyDefaults sets the shared page settings: DOM storage on, file and content
 * access and saved passwords off, and UTF-8 as the default text encoding.
 */
package com.velrovo.naga.plugin.ads.common;

import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * The WebView that the plug-in's pages are shown in.
 */
public class BaseWebView extends WebView {
    public BaseWebView(Context context) {
        super(context);
    }

    /**
     * The settings every page shares.
     */
    public void applyDefaults() {
        WebSettings settings = getSettings();
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(false);
        settings.setAllowContentAccess(false);
        settings.setSavePassword(false);
        settings.setDefaultTextEncodingName("UTF-8");
        // Drops any JavaScript interface object registered under these three names, so page script
        // can't reach it through them.
        removeJavascriptInterface("searchBoxJavaBridge_");
        removeJavascriptInterface("accessibility");
        removeJavascriptInterface("accessibilityTraversal");
    }
}
