package com.velrovo.naga.plugin.ads.icons;

import android.webkit.MimeTypeMap;

public final class MimeUtils {
    private MimeUtils() {
    }

    /**
     * The mime type named by the url's file extension, or null when it is unknown.
     */
    public static String getMimeType(String url) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension == null || extension.isEmpty()) {
            return null;
        }
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
    }

    /**
     * Whether the text is an http(s) url; only its start is looked at.
     */
    public static boolean isUrl(String text) {
        if (text == null) {
            return false;
        }
        String start = text.trim();
        return start.startsWith("http://") || start.startsWith("https://");
    }
}
