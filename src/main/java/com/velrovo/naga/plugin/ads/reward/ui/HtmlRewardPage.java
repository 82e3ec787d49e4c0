/*
 * Shows a reward ad's end card as HTML in a PageWebView and relays video playback events to the
 * page's script through a VideoEventReporter. setupViews builds and loads the web view, attaches a
 * "nagabridge" script bridge when a report context exists, and records touch points on each touch.
 * Clicks from the page go through jumpToTarget, which starts an app download for download
 * creatives and otherwise opens a URL. The download controller is created lazily, either when the
 * page finishes loading or on the first CTA click, and is destroyed in release.
 */
package com.velrovo.naga.plugin.ads.reward.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.velrovo.naga.ads.OpenExpectInfo;
import com.velrovo.naga.plugin.ads.common.bridge.DownloadEventReporter;
import com.velrovo.naga.plugin.ads.common.bridge.JsMessenger;
import com.velrovo.naga.plugin.ads.core.js.VideoEventReporter;
import com.velrovo.naga.plugin.ads.icons.ViewUtils;
import com.velrovo.naga.plugin.ads.creative.reward.download.EndCardDownloadController;
import com.velrovo.naga.plugin.ads.formats.web.page.handler.WebPageController;
import com.velrovo.naga.plugin.ads.creative.reward.ui.action.NoticeAction;
import com.velrovo.naga.plugin.ads.webbridge2.BaseJsBridge;
import com.velrovo.naga.plugin.ads.webbridge2.BridgeMarker;
import com.velrovo.naga.plugin.ads.webbridge2.DownloadReporter;
import com.velrovo.naga.plugin.ads.webbridge2.ExpectInfoListener;
import com.velrovo.naga.plugin.ads.webbridge2.PageWebView;
import com.velrovo.naga.plugin.ads.webbridge2.RewardWebView;
import com.velrovo.naga.plugin.ads.webbridge2.WebViewCallback;
import com.velrovo.naga.plugin.ads.model.bean.AdMedia;
import com.velrovo.naga.plugin.ads.formats.web.page.ClickConfig;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HtmlRewardPage extends RewardVideoView {

    /**
     * Null until the page loads or the first download CTA. It is created only for interaction
     * types 1 to 3 with a download URL.
     */
    public EndCardDownloadController endCardController;

    /**
     * Wraps this page and is passed to the RewardWebView bridge when setupViews builds it.
     */
    public BridgeMarker pageHolder = new RewardPageHolder(this);
    public PageWebView htmlView;
    public VideoEventReporter eventReporter;
    /**
     * Latest touch points from the web view's touch listener. They are copied into clickPoints
     * before each click report, so the report carries where the user touched.
     */
    public List<Integer> touchPoints;
    /**
     * Set by the bridge when it reports an installed app and cleared when it reports the app
     * opened. Returned by getOpenExpectInfo.
     */
    public OpenExpectInfo openExpectInfo;

    public HtmlRewardPage(Context context) {
        super(context);
    }

    @Override
    public WebView getEndCardWebView() {
        return htmlView;
    }

    @Override
    public int getLayoutId() {
        return resources.layout()
                .idOf("__naga__reward_html");
    }

    @Override
    public void release() {
        super.release();
        // The controller exists only for download creatives that loaded or were clicked, so it can
        // still be null here.
        if (endCardController != null){
            endCardController.destroy();
        }
    }

    @Override
    public OpenExpectInfo getOpenExpectInfo() {
        return openExpectInfo;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void setupViews() {
        htmlView = new PageWebView(context);
        ViewGroup htmlContainer = (ViewGroup) rootView.findViewById(resources.id()
                .idOf("html_container"));
        htmlContainer.addView(htmlView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        htmlContainer.setVisibility(View.VISIBLE);

        htmlView.listener = new WebViewCallback() {

            @Override
            public void onWebLoaded() {
                // The null check keeps a single controller per page, whichever of this callback or
                // jumpToTarget creates it first. Its reporter sends download events to the page's
                // script through a JsMessenger on htmlView.
                if (endCardController == null) {
                    AdMedia media = adItem.content;
                    int interactionType = media.interactionType;
                    if (interactionType >= 1 && interactionType <= 3 && !TextUtils.isEmpty(media.downloadUrl)) {
                        DownloadReporter reporter = new DownloadReporter(
                                new DownloadEventReporter(new JsMessenger(htmlView)));
                        endCardController = new EndCardDownloadController(context, reporter, reportContext);
                    }
                }
            }

            @Override
            public void onClickNotice() {
                // Copies the last touch points so the notice click is reported with them.
                clickPoints = touchPoints;
                reportSecondaryClick("toast");
                new NoticeAction(reportContext, context).perform();
            }

            @Override
            public void onPageVisible() {

            }

            @Override
            public void onEvent(String name, String value) {
                reportContext.recordEvent(name, value);
            }

            @Override
            public void onUrlClick(String url, String type) {
                jumpToTarget(HtmlRewardPage.this, url, false, type);
            }

            @Override
            public void onCtaClick(String type) {
                jumpToTarget(HtmlRewardPage.this, null, true, type);
            }

            @Override
            public void onClose() {
                notifyCompletion();
            }
        };
        htmlView.setBackgroundColor(Color.TRANSPARENT);
        AdMedia media = adItem.content;
        htmlView.html = media.endCardHtml;
        htmlView.baseUrl = media.endCardUrl;
        // The inline HTML and the URL are both assigned before load reads them.
        htmlView.load();

        // The bridge's WebPageController needs the report context, so without one the page gets no
        // "nagabridge" interface.
        if (reportContext != null) {
            BaseJsBridge bridge = new RewardWebView(getContext(),
                    htmlView,
                    new WebPageController(reportContext, context),
                    pageHolder);

            bridge.endCardExtra = adItem.content.rewardEndCardExtra;

            bridge.clickConfig = new ClickConfig(context,
                    adItem);

            // Keeps openExpectInfo in step with the bridge: an install stores the expected open,
            // and an open clears it.
            bridge.expectListener = new ExpectInfoListener() {

                @Override
                public void onAppOpened() {
                    openExpectInfo = null;
                }

                @Override
                public void onAppInstalled(OpenExpectInfo openExpectInfo) {
                    HtmlRewardPage.this.openExpectInfo = openExpectInfo;
                }
            };

            htmlView.addJavascriptInterface(bridge,
                    "nagabridge");
        }

        htmlView.setOnTouchListener(new OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                touchPoints = ViewUtils.getTouchPoints(htmlView,
                        event);
                // Returning false leaves the event unconsumed, so the web view still handles
                // scrolls and taps after the points are recorded.
                return false;
            }
        });
        // onVideoComplete, onBackPressed, onPrepared and onVideoProgress use eventReporter
        // without a null check, so they rely on setupViews having run.
        eventReporter = new VideoEventReporter(htmlView);
    }



    @Override
    public void onVideoProgress(int progress,
            int duration) {
        // Progress is sent at most once per second of playback
        int seconds = progress / 1000;
        // For example, progress 2500 ms gives second 2 and is sent. A later call at 2900 ms is
        // skipped because 2 is not above lastReportedSecond, and a call at 3000 ms sends again.
        if (seconds > eventReporter.lastReportedSecond) {
            eventReporter.lastReportedSecond = seconds;
            JSONObject object = new JSONObject();
            try {
                object.put("position", progress);
                object.put("duration", duration);
                eventReporter.send(object.toString(), "video_progress_change");
            } catch (JSONException e) {
            }
        }
    }

    @Override
    public void onVideoComplete() {
        eventReporter.send(
                null,
                "video_close");
        // Only EndCardCallback hosts are told the video finished; other callbacks see only the
        // script event.
        if (callback instanceof EndCardCallback) {
            ((EndCardCallback) callback).onVideoFinished(
                    true);
        }
    }

    @Override
    public void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Window visibility can change before setupViews creates the reporter, hence the null
        // check that the other video callbacks lack.
        if (eventReporter != null) {
            boolean show = visibility == View.VISIBLE;
            JSONObject object = new JSONObject();
            try {
                object.put("visible", show);
                eventReporter.send(object.toString(), "window_visible_changed");
            } catch (JSONException e) {
            }
        }
    }

    @Override
    public void onBackPressed() {
        eventReporter.send(
                null,
                "back_press");
    }

    @Override
    public void onPrepared(int duration) {
        super.onPrepared(duration);
        eventReporter.send(
                null,
                "video_init");
    }

    /**
     * Routes a click from the page. A CTA on a download creative reports the click under area,
     * creates the download controller if needed and starts the download. Everything else opens
     * url, or the landing URL when url is null. For example, onUrlClick with a non-null url opens
     * that url, since it passes isCta false.
     */
    public static void jumpToTarget(HtmlRewardPage page, String url, boolean isCta,
            String area) {
        // Copied before either branch so the click report carries the latest touch.
        page.clickPoints = page.touchPoints;
        if (isCta) {
            AdMedia media = page.adItem.content;
            int interactionType = media.interactionType;
            // App-download creatives start the download instead of opening the click URL
            if (interactionType >= 1 && interactionType <= 3 && !TextUtils.isEmpty(media.downloadUrl)) {
                page.reportClick(area);
                if (page.endCardController == null) {
                    DownloadReporter reporter = new DownloadReporter(
                            new DownloadEventReporter(new JsMessenger(page.htmlView)));
                    page.endCardController = new EndCardDownloadController(page.context, reporter,
                            page.reportContext);
                }
                page.endCardController.startDownload();
                return;
            }
        }
        // A CTA on a non-download creative arrives here with url null, so it opens the landing
        // URL.
        page.openClickUrl(url == null ? page.adItem.content.landingUrl : url, area);
    }

    /**
     * The page as its script bridge reaches it.
     */
    public static class RewardPageHolder implements BridgeMarker {
        public final HtmlRewardPage page;

        public RewardPageHolder(HtmlRewardPage page) {
            this.page = page;
        }
    }
}
