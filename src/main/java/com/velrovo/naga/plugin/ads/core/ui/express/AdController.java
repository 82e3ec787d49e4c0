/*
 * Renders one express ad and acts on what its page reports. render creates an AdWebView with a
 * WebEventListener tied to this controller, records a load time and loads the ad's HTML;
 * handleClick and onWebVisible are the entry points for clicks and for the first display. A click
 * is reported and passed to the interaction listener, then either starts the app download or opens
 * the landing url as an intent. The download controller is made on the first download click and
 * reused for later ones, sending its progress to the controller's WebView.
 */
package com.velrovo.naga.plugin.ads.core.ui.express;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;
import android.webkit.WebView;

import com.velrovo.naga.plugin.ads.AdsUtils;
import com.velrovo.naga.plugin.ads.common.bridge.DownloadEventReporter;
import com.velrovo.naga.plugin.ads.common.bridge.JsMessenger;
import com.velrovo.naga.plugin.ads.creative.reward.download.EndCardDownloadController;
import com.velrovo.naga.plugin.ads.data.track.TrackParams;
import com.velrovo.naga.plugin.ads.model.bean.AdItem;
import com.velrovo.naga.plugin.ads.model.bean.AdMedia;
import com.velrovo.naga.plugin.ads.report.ReportContext;
import com.velrovo.naga.plugin.ads.webbridge2.AdWebView;
import com.velrovo.naga.plugin.ads.webbridge2.DownloadReporter;

import java.util.Map;

import org.json.JSONObject;

/**
 * Renders an express ad in an AdWebView and does what its page asks: clicks, downloads,
 * exposure.
 */
public class AdController {
    public interface RenderCallback {
    }

    /**
     * Links the AdWebView's page events to their controller and the caller's render callback.
     */
    public static class WebEventListener implements AdWebView.AdWebViewListener {
        public final AdController owner;
        public final RenderCallback callback;

        public WebEventListener(AdController owner, RenderCallback callback) {
            this.owner = owner;
            this.callback = callback;
        }
    }

    public final Context context;
    public final ReportContext reportContext;
    public final AdItem adItem;
    public final ExpressAd.InteractionListener interactionListener;
    public final JSONObject colorConfig;
    /**
     * Set by render; handleClick builds the download reporter's JsMessenger on it, so render must
     * come first for download events to reach the page.
     */
    public WebView webView;
    public EndCardDownloadController downloadController;
    /**
     * Guards onWebVisible so the impression is reported and onExposed called once per controller.
     */
    public boolean exposed;

    public AdController(Context context, ReportContext reportContext, ExpressAd.InteractionListener interactionListener,
                        JSONObject colorConfig) {
        this.context = context;
        this.reportContext = reportContext;
        this.adItem = reportContext.adItem;
        this.interactionListener = interactionListener;
        this.colorConfig = colorConfig;
    }

    public void render(RenderCallback callback) {
        AdWebView adWebView = new AdWebView(context, new WebEventListener(this, callback));
        webView = adWebView;
        // The load time is the elapsed-realtime clock in milliseconds as text, which keeps
        // counting during deep sleep; the render event uses the same clock.
        reportContext.recordEvent("load", String.valueOf(SystemClock.elapsedRealtime()));
        adWebView.loadContent(adItem.content.html);
    }

    /**
     * A click on the ad: the call to action of a download ad starts the app download, any
     * other click opens the ad's url.
     */
    public static void handleClick(AdController controller, boolean isCta, String area) {
        // With a null extra, the click report carries only the report context's own parameters
        // plus the clicked area.
        Map<String, Object> params = TrackParams.build(controller.reportContext, null);
        params.put("area", area);
        AdsUtils.report("click", new JSONObject(params).toString());
        controller.interactionListener.onClicked();
        AdMedia media = controller.adItem.content;
        // Same rule as the download case of AdsUtils.resolveClickAction: interactionType 1 to 3
        // with a download url, on the call to action only; e.g. type 2 with a url but isCta false
        // opens the landing url instead.
        if (isCta && media.interactionType >= 1 && media.interactionType <= 3 && !TextUtils.isEmpty(media.downloadUrl)) {
            if (controller.downloadController == null) {
                controller.downloadController = new EndCardDownloadController(controller.context, new DownloadReporter(
                        new DownloadEventReporter(new JsMessenger(controller.webView))), controller.reportContext);
            }
            controller.downloadController.startDownload();
            return;
        }
        // The landing url goes through Intent.parseUri with the intent scheme; an empty or
        // unparsable url gives null and the click opens nothing.
        Intent intent = AdsUtils.parseDeepLink(media.landingUrl);
        if (intent != null) {
            AdsUtils.launchIntent(controller.context, intent);
        }
    }

    /**
     * The page is on screen: reported once.
     */
    public void onWebVisible() {
        if (exposed) {
            return;
        }
        exposed = true;
        reportContext.recordEvent("render", String.valueOf(SystemClock.elapsedRealtime()));
        AdsUtils.report("impression", new JSONObject(TrackParams.build(reportContext, null)).toString());
        interactionListener.onExposed();
    }
}
