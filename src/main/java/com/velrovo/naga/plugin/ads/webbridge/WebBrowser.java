/*
 * Sets up a script-enabled web view for an ad's landing page and feeds its events to helpers built
 * from the same config. Page start and finish are recorded on the timeline. The first page start
 * creates and starts tracker's timer, and each finish ends that timer, marks holder as loaded and
 * then runs the watermark script if there is one. Download requests from the page go through
 * startAppDownload to the download manager's task for that url and the ad's package. Owners
 * forward their activity lifecycle through the onHost methods, where resume and pause also resume
 * and pause the web view itself.
 */
package com.velrovo.naga.plugin.ads.webbridge;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.velrovo.naga.plugin.ads.AdsUtils;
import com.velrovo.naga.plugin.ads.common.BaseWebView;
import com.velrovo.naga.plugin.ads.common.bridge.DownloadEventReporter;
import com.velrovo.naga.plugin.ads.common.bridge.JsMessenger;
import com.velrovo.naga.plugin.ads.download.DownloadTask;
import com.velrovo.naga.plugin.ads.network.web.timing.ElapsedTimer;
import com.velrovo.naga.plugin.ads.report.timeline.TimelineEventType;

import java.util.HashMap;

/**
 * The landing browser of an ad: its page with the "nagabridge" script bridge, load timing,
 * watermark script, timeline and the app downloads the page starts.
 */
@SuppressLint("SetJavaScriptEnabled")
public class WebBrowser extends BaseWebView {
    public interface BundleQuery {
        boolean hasBundle(Context context, String bundle);
    }

    public interface ScriptProvider {
    }

    public interface PageHost {
    }

    public final WebConfig config;
    public final Activity activity;
    public final WebViewHolder holder;
    public final WatermarkScript watermark;
    public final BundleChecker bundleChecker;
    public final WebTracker tracker;
    public final DurationTracker timeline;

    public WebBrowser(Context context, WebConfig config, Activity activity) {
        super(context);
        this.config = config;
        this.activity = activity;
        applyDefaults();
        getSettings().setJavaScriptEnabled(true);
        // Registered before any page is loaded, so the first page's scripts can already see the
        // nagabridge object.
        addJavascriptInterface(new JsBridge(context), "nagabridge");
        holder = new WebViewHolder(this);
        watermark = new WatermarkScript(config);
        bundleChecker = new BundleChecker(config);
        // The map must exist before startAppDownload runs, because that method looks urls up in
        // it.
        bundleChecker.adapters = new HashMap<>();
        tracker = new WebTracker(config);
        timeline = new DurationTracker("landing", config);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                timeline.recordEvent("page_start", TimelineEventType.PAGE_START);
                // The timer is never cleared here, so a later page start reuses it instead of
                // restarting the timing.
                if (tracker.timer == null) {
                    tracker.timer = new ElapsedTimer(new DownloadProgressCallback(tracker), 5000, 10000);
                    tracker.timer.start();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                timeline.recordEvent("page_finish", TimelineEventType.PAGE_FINISH);
                holder.loaded = true;
                if (tracker.timer != null) {
                    tracker.timer.finish();
                }
                // The script is loaded only after the page has finished and holder has been marked
                // loaded, so it acts on the finished page.
                if (watermark.script != null) {
                    view.loadUrl(watermark.script);
                }
            }
        });
        setDownloadListener((url, userAgent, contentDisposition, mimeType, length) -> startAppDownload(url));
    }

    /**
     * Downloads the ad's app from a url of the page, mirrored to the page by one adapter per url.
     */
    public void startAppDownload(String url) {
        String packageName = config.trackingParams.reportContext.adItem.content.appPkgName;
        DownloadTask task = AdsUtils.getDownloadManager(config.trackingParams.downloadConfig, getContext())
                .getTask(url, packageName);
        // One adapter per url: a repeated download of the same url calls start again but adds no
        // second listener, so the page does not hear each event twice.
        if (!bundleChecker.adapters.containsKey(url)) {
            DownloadListenerAdapter adapter = new DownloadListenerAdapter(packageName, url, task.chainId, getContext(),
                    new DownloadEventReporter(new JsMessenger(this)));
            bundleChecker.adapters.put(url, adapter);
            task.addListener(adapter);
        }
        task.start();
    }

    public void onHostStart() {
        timeline.recordEvent("host_start", TimelineEventType.HOST_START);
    }

    public void onHostRestart() {
        timeline.recordEvent("host_restart", TimelineEventType.HOST_RESTART);
    }

    public void onHostResume() {
        // WebView's own onResume and onPause run alongside the timeline record, so the page pauses
        // and resumes with its host.
        onResume();
        timeline.recordEvent("host_resume", TimelineEventType.HOST_RESUME);
    }

    public void onHostPause() {
        onPause();
        timeline.recordEvent("host_pause", TimelineEventType.HOST_PAUSE);
    }

    public void onHostStop() {
        timeline.recordEvent("host_stop", TimelineEventType.HOST_STOP);
    }
}
