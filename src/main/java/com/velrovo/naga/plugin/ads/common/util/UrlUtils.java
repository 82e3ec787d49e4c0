/*
 * A url is valid when it is non-empty and MimeUtils.isUrl accepts it; null counts as empty.
 */
package com.velrovo.naga.plugin.ads.common.util;

import android.text.TextUtils;

import com.velrovo.naga.plugin.ads.icons.MimeUtils;

public final class UrlUtils {
    private UrlUtils() {
    }

    public static boolean isValid(String url) {
        return !TextUtils.isEmpty(url) && MimeUtils.isUrl(url);
    }
}
