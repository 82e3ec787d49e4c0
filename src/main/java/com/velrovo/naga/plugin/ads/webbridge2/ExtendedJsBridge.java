/*
 * Extends the base bridge with page commands routed by the postMessage target. "set_auto_close"
 * forwards a flag to the WebPageListener, and "toast" counts as an interaction. "open_deeplink"
 * checks and launches a deep link, returns a numeric result code to the page and reports it
 * through the WebPageController. Any other target falls back to the base handling of app install
 * and open messages. The deeplink and toast paths cast the listener to WebPageController, so the
 * listener must be one. JSON parameters are read with readOptional, which falls back to defaults
 * on any failure.
 */
package com.velrovo.naga.plugin.ads.webbridge2;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.velrovo.naga.plugin.ads.AdsUtils;
import com.velrovo.naga.plugin.ads.attribution.Attribution;
import com.velrovo.naga.plugin.ads.data.track.DeeplinkTracker;
import com.velrovo.naga.plugin.ads.formats.web.page.handler.WebPageController;
import com.velrovo.naga.plugin.ads.formats.web.page.handler.WebPageListener;
import com.velrovo.naga.plugin.ads.install.InstallSource;
import com.velrovo.naga.plugin.ads.install.monitor.InstallTask;
import com.velrovo.naga.plugin.ads.report.TrackingParams;
import com.velrovo.naga.plugin.ads.report.source.ClickSource;

import org.json.JSONObject;

public class ExtendedJsBridge extends BaseJsBridge {

    public WebPageListener listener;

    public ExtendedJsBridge(Context context, PageWebView webView, WebPageListener listener) {
        super(context, webView);
        this.listener = listener;
    }

    @JavascriptInterface
    @Override
    public String postMessage(String param, String target) {
        switch (target) {
            case "set_auto_close":
                if (listener != null) {
                    // A missing key or unparsable JSON yields true.
                    boolean autoClose = (boolean) readOptional(param, "auto_close", true);
                    listener.setAutoClose(autoClose);
                }
                return null;
            case "open_deeplink":
                if (listener != null) {
                    String url = (String) readOptional(param, "url", "");
                    String area = (String) readOptional(param, "area", "");
                    WebPageController controller = (WebPageController) listener;
                    // The tracker is created only on the first deeplink request for this
                    // controller, even if that URL turns out to be empty.
                    if (controller.deeplinkTracker == null) {
                        controller.deeplinkTracker = DeeplinkTracker.create(controller.reportContext, url);
                    }
                    // Result codes returned to the page are -1 for an empty url, -3 when it cannot
                    // be parsed, -4 when no activity resolves, and 1 when launched. A market link
                    // to an already installed app returns 0 but is reported as 4.
                    if (TextUtils.isEmpty(url)) {
                        controller.reportDeeplinkResult(url, area, -1);
                        return String.valueOf(-1);
                    }
                    Intent intent = AdsUtils.parseDeepLink(url);
                    if (intent == null) {
                        controller.reportDeeplinkResult(url, area, -3);
                        return String.valueOf(-3);
                    }
                    // The intent is narrowed before resolution, so only browsable activities can
                    // match it.
                    restrictToBrowsable(intent);
                    // Null means no installed activity accepts the narrowed intent.
                    if (intent.resolveActivity(controller.context.getPackageManager()) == null) {
                        controller.reportDeeplinkResult(url, area, -4);
                        return String.valueOf(-4);
                    }
                    Uri uri = Uri.parse(url);
                    // market 链接：已安装则直接打开应用，否则登记安装跟踪
                    if ("market".equalsIgnoreCase(uri.getScheme())) {
                        String packageName = uri.getQueryParameter("id");
                        if (!TextUtils.isEmpty(packageName)) {
                            if (AdsUtils.isAppInstalled(packageName, controller.context)) {
                                // In this case the app is opened directly, and the market intent
                                // itself is never launched.
                                AdsUtils.launchApp(controller.context, packageName);
                                controller.onInteraction();
                                controller.reportDeeplinkResult(url, area, 4);
                                return String.valueOf(0);
                            }
                            long attributionWindow = controller.reportContext.adItem.settings.getLong("attribution_time_window");
                            // With a positive window, Attribution.track receives the
                            // install-success URLs and the InstallTask gets null, so the URLs are
                            // registered only once. With no window, the InstallTask carries them
                            // instead.
                            if (attributionWindow > 0L) {
                                Attribution.track(packageName, attributionWindow,
                                        controller.reportContext.adItem.content.installsuccUrls,
                                        InstallSource.MARKET.name().toLowerCase());
                            }
                            TrackingParams trackingParams = TrackingParams.create(controller.reportContext, url, ClickSource.WEB);
                            InstallTask.enqueue(new InstallTask(packageName, InstallSource.MARKET, false, trackingParams,
                                    attributionWindow > 0L ? null : controller.reportContext.adItem.content.installsuccUrls,
                                    controller.reportContext.adItem.content.trackingId));
                        }
                    }
                    // Reached for every non-market link, for market links without an id, and for
                    // market links whose app is not installed, after install tracking is
                    // registered.
                    AdsUtils.launchIntent(controller.context, intent);
                    controller.onInteraction();
                    controller.reportDeeplinkResult(url, area, 1);
                    return String.valueOf(1);
                }
                return null;
            case "toast":
                // Only records an interaction; nothing is shown here, and null is returned.
                if (listener != null) {
                    ((WebPageController) listener).onInteraction();
                }
                return null;
            default:
                return super.postMessage(param, target);
        }
    }

    /**
     * Adds the BROWSABLE category and clears any explicit component and selector, so resolution
     * depends only on action, data and categories. Every URI-permission grant flag is also
     * stripped, so the target gets no read or write access through this intent.
     */
    private static void restrictToBrowsable(Intent intent) {
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setComponent(null);
        intent.setSelector(null);
        intent.setFlags(intent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
    }

    /**
     * Parses the JSON again on every call and returns a value typed like the default: Boolean,
     * String and Integer defaults map to optBoolean, optString and optInt. A Float default comes
     * back as a Double from optDouble, any other default type is returned unchanged, and a null
     * default gives null.
     */
    public final Object readOptional(String json, String key, Object defaultValue) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            if (defaultValue instanceof Boolean) {
                return jsonObject.optBoolean(key, (Boolean) defaultValue);
            } else if (defaultValue instanceof String) {
                return jsonObject.optString(key, (String) defaultValue);
            } else if (defaultValue instanceof Integer) {
                return jsonObject.optInt(key, (Integer) defaultValue);
            } else if (defaultValue instanceof Float) {
                return jsonObject.optDouble(key, (Float) defaultValue);
            }
        } catch (Throwable ex) {
            // Any Throwable raised while parsing gives back the default.
            return defaultValue;
        }
        return defaultValue;
    }
}
