/*
 * Copies the url list, with null giving an empty one, so later changes to the caller's list don't
 * alter what is sent. Macro values are collected through chained setters. send() substitutes every
 * collected value into each non-empty url and queues one GET per url on BackgroundExecutor. get()
 * reads only the response code and logs a failure without retrying.
 */
package com.velrovo.naga.plugin.ads.network.tracking;

import android.text.TextUtils;
import android.util.Log;

import com.velrovo.naga.plugin.ads.AdsUtils;
import com.velrovo.naga.plugin.ads.common.concurrent.BackgroundExecutor;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Fires tracking URLs once each, as HTTP GETs in the background, with the macros of
 * {@link #params} filled in.
 */
public class RequestBuilder {
    public final List<String> urls;
    /**
     * EnumMap keeps one value per macro, the last one set, and iterates in declaration order.
     */
    public final Map<RequestParam, String> params = new EnumMap<>(RequestParam.class);

    public RequestBuilder(List<String> urls) {
        this.urls = urls == null ? new ArrayList<>() : new ArrayList<>(urls);
    }

    public RequestBuilder setApkHash(String hash) {
        params.put(RequestParam.APK_HASH, hash);
        return this;
    }

    public RequestBuilder setPackageName(String packageName) {
        params.put(RequestParam.PACKAGE_NAME, packageName);
        return this;
    }

    public void send() {
        for (String url : urls) {
            if (TextUtils.isEmpty(url)) {
                continue;
            }
            for (Map.Entry<RequestParam, String> entry : params.entrySet()) {
                // A null value blanks the macro; other values are URL-encoded, so
                // setPackageName("a b") turns p={{PACKAGE_NAME}} into p=a+b. Macros with no value
                // set stay in the url as written.
                String value = entry.getValue() == null ? "" : URLEncoder.encode(entry.getValue());
                url = url.replace(entry.getKey().macro(), value);
            }
            // A final copy for the lambda, since url was reassigned inside the loop.
            final String target = url;
            BackgroundExecutor.execute(() -> get(target));
        }
    }

    private static void get(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // Reading the response code sends the request; the body is never read.
            connection.getResponseCode();
        } catch (Exception e) {
            Log.w(AdsUtils.TAG, "tracking request failed: " + url, e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
