/*
 * Builds the end card for a rewarded video. bind creates a page web view, joins it to a script
 * bridge that reports to the report context, and loads the ad's end-card html or url. The bridge's
 * install and open callbacks keep openExpectInfo up to date, and getOpenExpectInfo hands it on.
 * Call bind before getEndCardWebView, which returns null until then, and call release when done.
 */
package com.velrovo.naga.plugin.ads.reward.ui;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.velrovo.naga.ads.OpenExpectInfo;
import com.velrovo.naga.plugin.ads.formats.web.page.ClickConfig;
import com.velrovo.naga.plugin.ads.formats.web.page.handler.WebPageController;
import com.velrovo.naga.plugin.ads.model.bean.AdItem;
import com.velrovo.naga.plugin.ads.report.ReportContext;
import com.velrovo.naga.plugin.ads.webbridge2.ExpectInfoListener;
import com.velrovo.naga.plugin.ads.webbridge2.ExtendedJsBridge;
import com.velrovo.naga.plugin.ads.webbridge2.PageWebView;

/**
 * The end card of the native rewarded video: the ad's end-card page with its script bridge.
 */
public class EndCardView extends FrameLayout {
    public PageWebView pageWebView;
    /** Set when the page reports an app install, cleared when the app is opened. */
    public OpenExpectInfo openExpectInfo;

    public EndCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void bind(ReportContext reportContext, AdItem adItem, EndCardListener listener) {
        pageWebView = new PageWebView(getContext());
        // Transparent, so whatever lies behind the view shows until the page paints.
        pageWebView.setBackgroundColor(Color.TRANSPARENT);
        pageWebView.listener = listener;
        ExtendedJsBridge bridge = new ExtendedJsBridge(getContext(), pageWebView,
                new WebPageController(reportContext, getContext()));
        // The page extras and the click settings built from the ad are given to the bridge before
        // the page is loaded and can call it.
        bridge.endCardExtra = adItem.content.rewardEndCardExtra;
        bridge.clickConfig = new ClickConfig(getContext(), adItem);
        bridge.expectListener = new ExpectInfoListener() {
            @Override
            public void onAppInstalled(OpenExpectInfo info) {
                openExpectInfo = info;
            }

            @Override
            public void onAppOpened() {
                openExpectInfo = null;
            }
        };
        // Page scripts reach the bridge under the global name "nagabridge".
        pageWebView.addJavascriptInterface(bridge, "nagabridge");
        addView(pageWebView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        pageWebView.html = adItem.content.endCardHtml;
        pageWebView.baseUrl = adItem.content.endCardUrl;
        // Nothing is loaded when both the html and the url are empty, leaving a blank transparent
        // view.
        if (!TextUtils.isEmpty(pageWebView.html) || !TextUtils.isEmpty(pageWebView.baseUrl)) {
            pageWebView.load();
        }
    }

    public OpenExpectInfo getOpenExpectInfo() {
        return openExpectInfo;
    }

    public WebView getEndCardWebView() {
        return pageWebView;
    }

    public void release() {
        // Null when bind was never called.
        if (pageWebView != null) {
            pageWebView.destroy();
        }
    }
}
