/*
 * Builds the content view for an HTML interstitial. setData checks that the ad item carries HTML,
 * records a load timestamp and creates a PageWebView from that HTML. It wires the web view's
 * callback to this view's render, click, close and event hooks, then adds the loaded web view at
 * full size and centred. release marks the view destroyed and destroys the web view.
 */
package com.velrovo.naga.plugin.ads.interstitial;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.velrovo.naga.plugin.ads.model.bean.AdItem;
import com.velrovo.naga.plugin.ads.formats.web.base.AdContentView;
import com.velrovo.naga.plugin.ads.webbridge2.PageWebView;
import com.velrovo.naga.plugin.ads.webbridge2.WebViewCallback;
import com.velrovo.naga.plugin.ads.formats.web.callback.AdInteractionListener;
import com.velrovo.naga.plugin.ads.report.AdException;
import com.velrovo.naga.plugin.ads.report.ReportEventType;

import lombok.SneakyThrows;

public class HtmlInterstitialView extends AdContentView {

    public PageWebView htmlWebView;

    public HtmlInterstitialView(Context context) {
        super(context);
    }

    @SneakyThrows
    @Override
    public void setData(AdItem data) {
        // Runs before the check below, which reads the inherited adItem rather than the data
        // parameter.
        super.setData(data);

        // Null or empty HTML is rejected here, outside the try, so it is reported as the data
        // error rather than the creation error.
        if (TextUtils.isEmpty(adItem.content.html)) {
            throw new AdException(ReportEventType.INTERSTITIAL_HTML_DATA_ERROR);
        }

        try {
            reportContext.recordEvent("load", String.valueOf(SystemClock.elapsedRealtime()));

            PageWebView webView = new PageWebView(context).setHtml(adItem.content.html);
            webView.listener = new WebViewCallback() {

                @Override
                public void onPageVisible() {
                    // The page becoming visible is what counts as a successful render; onWebLoaded
                    // does nothing.
                    HtmlInterstitialView.this.onRenderSuccess();
                }

                @Override
                public void onWebLoaded() {

                }

                @Override
                public void onUrlClick(String url, String area) {
                    // A null url from the page falls back to the ad's landing URL, and the click
                    // area is passed through.
                    HtmlInterstitialView.this.openClickUrl(url == null ? HtmlInterstitialView.this.adItem.content.landingUrl : url, area);
                }

                @Override
                public void onClickNotice() {

                }

                @Override
                public void onCtaClick(String area) {
                    // CTA clicks always open the landing URL, and the area argument is dropped.
                    HtmlInterstitialView.this.openClickUrl(HtmlInterstitialView.this.adItem.content.landingUrl, null);
                }

                @Override
                public void onClose() {
                    // Close is forwarded only when the callback is an AdInteractionListener;
                    // otherwise it is ignored.
                    if (HtmlInterstitialView.this.callback instanceof AdInteractionListener) {
                        ((AdInteractionListener) HtmlInterstitialView.this.callback).onClose();
                    }
                }

                @Override
                public void onEvent(String event, String extra) {
                    HtmlInterstitialView.this.reportContext.recordEvent(event, extra);
                }
            };
            // The field holds what load() returns, so release destroys that instance.
            htmlWebView = webView.load();

            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            lp.gravity = Gravity.CENTER;
            addView(htmlWebView, lp);
        } catch (Exception exception) {
            // Any exception thrown inside the try, from creating the web view to addView, becomes
            // the creation error type, and its cause is not kept.
            throw new AdException(ReportEventType.CREATE_INTERSTITIAL_HTML_ERROR);
        }
    }

    @Override
    public void release() {
        destroyed = true;

        // The field is still null if setData failed before load, so release can run at any time.
        if (htmlWebView != null) {
            htmlWebView.destroy();
        }
    }
}
