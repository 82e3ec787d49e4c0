/*
 * JavaScript bridge exposed to a PageWebView page. It reports the host's visibility, returns the
 * endCardExtra string, and tells the page how a click in a given area would be handled, using
 * ClickConfig. postMessage routes the "app_installed" and "app_opened" targets to an
 * ExpectInfoListener. The fields are public slots filled by the owner, and each method tolerates
 * them being null. @JavascriptInterface methods are called on the WebView's JavaScript thread, not
 * the UI thread.
 */
package com.velrovo.naga.plugin.ads.webbridge2;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.velrovo.naga.ads.OpenExpectInfo;
import com.velrovo.naga.plugin.ads.AdsUtils;
import com.velrovo.naga.plugin.ads.click.ClickAction;
import com.velrovo.naga.plugin.ads.formats.web.page.ClickConfig;
import com.velrovo.naga.plugin.ads.webbridge.JsBridge;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseJsBridge extends JsBridge {

    public String endCardExtra;

    public PageWebView webHost;

    public ExpectInfoListener expectListener;

    public ClickConfig clickConfig;

    public BaseJsBridge(Context context, PageWebView webHost) {
        super(context);
        this.webHost = webHost;
    }

    // 返回 native 侧 web 容器的可见状态
    @JavascriptInterface
    public boolean getWebVisibility() {
        // False when no host is set.
        return webHost != null && webHost.getWebVisibility();
    }

    @JavascriptInterface
    public String getEndCardExtra() {
        // May hand null to the page when nothing was set.
        return endCardExtra;
    }

    @JavascriptInterface
    public String getClickAction(String area) {
        if (clickConfig == null) {
            // The same fixed string is returned whenever no click action can be resolved.
            return "不支持";
        }

        ClickAction action = null;
        // A null area counts as "cta". For example, null or "cta" resolves with true, while
        // "image" resolves with false.
        if ("cta".equals(area == null ? "cta" : area)) {
            action = AdsUtils.resolveClickAction(clickConfig.adItem, clickConfig.context, true);
        } else {
            action = AdsUtils.resolveClickAction(clickConfig.adItem, clickConfig.context, false);
        }

        if (action == null) {
            return "不支持";
        }

        // The page receives the enum constant's name in lower case.
        return action.name().toLowerCase();
    }

    @JavascriptInterface
    public String postMessage(String param, String target) {
        if (target != null) {
            // Only these two targets are handled; a null or other target is ignored, and every
            // path returns null.
            if (target.equals("app_installed")) {
                if (this.expectListener != null) {
                    OpenExpectInfo info = null;
                    try {
                        JSONObject jsonObject = new JSONObject(param);
                        // Missing keys come back as empty strings from optString.
                        String icon = jsonObject.optString("icon");
                        String label = jsonObject.optString("label");
                        String packageName = jsonObject.optString("package_name");
                        JSONArray trackUrls = jsonObject.optJSONArray("click_track_urls");
                        ArrayList<String> clickTracking = null;
                        // A missing or empty array leaves clickTracking null rather than an empty
                        // list.
                        if (trackUrls != null && trackUrls.length() > 0) {
                            clickTracking = new ArrayList<>();
                            for (int i = 0; i < trackUrls.length(); i++) {
                                clickTracking.add(trackUrls.getString(i));
                            }
                        }
                        info = new OpenExpectInfo.OpenExpectInfoBuilder().withClickTracking(clickTracking)
                                .withIconUrl(icon).withLabel(label).withPackageName(packageName).build();
                    } catch (JSONException e) {
                        // 解析失败时以 null 回调
                    }
                    // Called once per message whether or not parsing succeeded.
                    this.expectListener.onAppInstalled(info);
                }
            } else if (target.equals("app_opened")) {
                if (this.expectListener != null) {
                    this.expectListener.onAppOpened();
                }
            }
        }

        return null;
    }
}
