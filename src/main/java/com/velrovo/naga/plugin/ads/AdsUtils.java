package com.velrovo.naga.plugin.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.velrovo.naga.plugin.ads.attribution.AttributionTask;
import com.velrovo.naga.plugin.ads.click.ClickAction;
import com.velrovo.naga.plugin.ads.common.util.FileHashUtils;
import com.velrovo.naga.plugin.ads.config.RemoteConfig;
import com.velrovo.naga.plugin.ads.data.track.TrackParams;
import com.velrovo.naga.plugin.ads.download.AppDownloadManager;
import com.velrovo.naga.plugin.ads.download.DownloadTask;
import com.velrovo.naga.plugin.ads.icons.MimeUtils;
import com.velrovo.naga.plugin.ads.model.bean.AdItem;
import com.velrovo.naga.plugin.ads.model.bean.AdMedia;
import com.velrovo.naga.plugin.ads.report.ReportContext;

import java.io.Closeable;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shared helpers of the plug-in.
 */
public final class AdsUtils {
    public static final String TAG = "naga";

    private AdsUtils() {
    }

    /**
     * The single sink of reported events: the event goes to the Android log.
     */
    public static void report(String eventKey, String json) {
        Log.i(TAG, eventKey + " " + json);
    }

    /**
     * A report's parameters as text, for callers that add their own.
     */
    public static HashMap<String, String> toStringMap(Map<String, ?> params) {
        HashMap<String, String> map = new HashMap<>();
        for (Map.Entry<String, ?> entry : params.entrySet()) {
            if (entry.getValue() != null) {
                map.put(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        return map;
    }

    /**
     * How far current is of total, 0 to 100; 0 when the total is unknown.
     */
    public static int percent(long current, long total) {
        return total <= 0 ? 0 : (int) Math.max(0, Math.min(100, current * 100 / total));
    }

    public static String getEventKey(int code) {
        return "event_" + code;
    }

    /**
     * Reports a timing code of a landing page (100, 101, 102) under a key of its own.
     */
    public static void reportEvent(ReportContext reportContext, int code, String appId, Map<String, String> extra) {
        Map<String, Object> params = TrackParams.build(reportContext, extra);
        params.put("app_id", appId);
        report("landing_" + code, new JSONObject(params).toString());
    }

    /**
     * Full screen, hardware accelerated: call before the content is set.
     */
    public static void setupFullscreenWindow(Window window) {
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static void launchApp(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            launchIntent(context, intent);
        }
    }

    /**
     * What a click on the ad would do, on its call to action or elsewhere; null when nothing.
     */
    public static ClickAction resolveClickAction(AdItem adItem, Context context, boolean cta) {
        if (adItem == null || adItem.content == null) {
            return null;
        }
        AdMedia media = adItem.content;
        if (cta && media.interactionType >= 1 && media.interactionType <= 3 && !TextUtils.isEmpty(media.downloadUrl)) {
            return ClickAction.DOWNLOAD;
        }
        if (TextUtils.isEmpty(media.landingUrl)) {
            return null;
        }
        return MimeUtils.isUrl(media.landingUrl) ? ClickAction.BROWSER : ClickAction.DEEPLINK;
    }

    public static boolean isAppInstalled(String packageName, Context context) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static int dpToPx(float dp, Context context) {
        Resources resources = context == null ? Resources.getSystem() : context.getResources();
        return (int) (dp * resources.getDisplayMetrics().density + 0.5f);
    }

    /**
     * The intent of a deeplink, or null when the url is empty or not one.
     */
    public static Intent parseDeepLink(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        try {
            return Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
        } catch (Exception e) {
            return null;
        }
    }

    public static void launchIntent(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            Log.w(TAG, "can't start " + intent, e);
        }
    }

    /**
     * One attribution task as the JSON object of its file.
     */
    public static String encodeTask(AttributionTask task) throws JSONException {
        JSONArray urls = new JSONArray();
        for (String url : task.urls) {
            urls.put(url == null ? JSONObject.NULL : url);
        }
        return new JSONObject()
                .put("packageName", task.packageName)
                .put("createdAt", task.createdAt)
                .put("expiredAt", task.expiredAt)
                .put("urls", urls)
                .toString();
    }

    /**
     * Reads a task file written by {@link #encodeTask}; throws when the file is not one.
     */
    public static AttributionTask decodeTask(File file) throws Exception {
        JSONObject json = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        AttributionTask.TaskParams params = new AttributionTask.TaskParams();
        params.packageName = json.getString("packageName");
        params.createdAt = json.getLong("createdAt");
        params.expiredAt = json.getLong("expiredAt");
        JSONArray urls = json.getJSONArray("urls");
        params.urls = new String[urls.length()];
        for (int i = 0; i < urls.length(); i++) {
            params.urls[i] = urls.isNull(i) ? null : urls.getString(i);
        }
        return new AttributionTask(params);
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * The download manager; the ad's download settings are not used by it.
     */
    public static AppDownloadManager getDownloadManager(RemoteConfig downloadConfig, Context context) {
        return AppDownloadManager.getInstance(context);
    }

    public static DownloadTask getDownloadTask(int chainId, Context context) {
        return AppDownloadManager.getInstance(context).getTask(chainId);
    }

    /**
     * Lower-case hex MD5 of the text's UTF-8 bytes; null for null.
     */
    public static String md5(String text) {
        if (text == null) {
            return null;
        }
        try {
            return FileHashUtils.toHex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            return null;
        }
    }
}
