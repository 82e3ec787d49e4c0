/*
 * Methods exposed to page JavaScript through a WebView interface. They return JSON about the host
 * app, the SDK and the device, check whether a package is installed and read the status bar
 * height. They also copy text to the clipboard, send tracking URLs and open deep links. The JSON
 * getters catch every Throwable and return {}, so a failure reaches the page as an empty object
 * rather than an exception.
 */
package com.velrovo.naga.plugin.ads.webbridge;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.provider.Settings;
import android.webkit.JavascriptInterface;

import com.velrovo.naga.plugin.ads.AdsContext;
import com.velrovo.naga.plugin.ads.AdsUtils;
import com.velrovo.naga.plugin.ads.common.util.DeviceInfo;
import com.velrovo.naga.plugin.ads.common.util.StringListParser;
import com.velrovo.naga.plugin.ads.network.tracking.RequestBuilder;

import org.json.JSONStringer;

public class JsBridge {

    public Context context;

    public JsBridge(Context context) {
        this.context = context;
    }

    @JavascriptInterface
    public String app() {
        try {
            final String packageName = context.getPackageName();
            final PackageManager packageManager = context.getPackageManager();
            CharSequence name = "";
            try {
                name = packageManager.getPackageInfo(packageName, 0).applicationInfo.loadLabel(packageManager);
            } catch (Throwable ignored) {
            }
            String version = "";
            try {
                version = packageManager.getPackageInfo(packageName, 0).versionName;
            } catch (Throwable ignored) {
            }
            final JSONStringer json = new JSONStringer()
                    .object()
                    .key("name")
                    .value(name)
                    .key("version")
                    .value(version)
                    .key("bundle")
                    .value(context.getPackageName())
                    .endObject();
            return json.toString();
        } catch (Throwable th) {
            return "{}";
        }
    }

    @JavascriptInterface
    public String sdk() {
        try {
            final JSONStringer json = new JSONStringer()
                    .object()
                    .key("version")
                    .value("1.7.4")
                    .endObject();
            return json.toString();
        } catch (Throwable th) {
            return "{}";
        }
    }

    @JavascriptInterface
    public String device() {
        try {
            String androidId = null;
            try {
                androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            } catch (Throwable ignored) {
            }
            final JSONStringer json = new JSONStringer()
                    .object()
                    .key("manufacturer")
                    .value(Build.MANUFACTURER)
                    .key("brand")
                    .value(Build.BRAND)
                    .key("model")
                    .value(Build.MODEL)
                    .key("ip")
                    .value(DeviceInfo.getIpAddress(context))
                    .key("android_id_md5")
                    .value(AdsUtils.md5(androidId))
                    .key("imei_md5")
                    .value(AdsUtils.md5(DeviceInfo.getImei(context)))
                    .key("mac_md5")
                    .value(AdsUtils.md5(DeviceInfo.getMacAddress(context)))
                    .endObject();
            return json.toString();
        } catch (Throwable th) {
            return "{}";
        }
    }

    @JavascriptInterface
    public boolean bundleInstalled(String bundle) {
        boolean installed = false;
        // A null or empty name returns false without asking AdsUtils.
        if (bundle != null && !bundle.equals("")) {
            installed = AdsUtils.isAppInstalled(bundle, context);
        }
        return installed;
    }


    @JavascriptInterface
    public int getStatusBarHeight() {
        // Uses the global AdsContext rather than the field, so the result does not depend on this
        // bridge's context.
        Context context = AdsContext.getContext();
        try {
            final Resources resources = context.getResources();
            // getIdentifier returns 0 when the platform has no status_bar_height dimen. That case,
            // like a thrown lookup, falls through to a default of 24 dp converted to pixels by
            // AdsUtils.
            final int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                return resources.getDimensionPixelSize(resourceId);
            }
        } catch (Exception ignored) {
        }
        return AdsUtils.dpToPx(24F, context);
    }

    @JavascriptInterface
    public void clipData(String data) {
        DeviceInfo.copyToClipboard(context, data);
    }

    @JavascriptInterface
    public void requestUrls(String urls){
        // The argument is one string holding a list of URLs, split by StringListParser. The parsed
        // URLs are sent in a single request with no extra parameters.
        new RequestBuilder(StringListParser.parse(urls)).send();
    }

    @JavascriptInterface
    public boolean openDeepLink(String deeplink) {
        if (context != null) {
            Intent intent = AdsUtils.parseDeepLink(deeplink);
            if (intent != null && intent.resolveActivity(context.getPackageManager()) != null) {
                AdsUtils.launchIntent(context, intent);
                return true;
            }
        }

        return false;
    }
}
