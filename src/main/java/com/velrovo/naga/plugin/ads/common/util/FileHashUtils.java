/*
 * MD5 helpers: digest streams a file through MD5 in 8 KB chunks, and toHex renders bytes as
 * lower-case hex text.
 */
package com.velrovo.naga.plugin.ads.common.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public final class FileHashUtils {
    private FileHashUtils() {
    }

    /**
     * The MD5 digest of a file, or null when it can't be read.
     */
    public static byte[] digest(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int n;
            // Stops at end of stream, where read gives -1; only the n bytes actually read go into
            // the digest.
            while ((n = in.read(buffer)) > 0) {
                md.update(buffer, 0, n);
            }
            return md.digest();
        } catch (Exception e) {
            return null;
        }
    }

    public static String toHex(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Two digits per byte, so a 16-byte MD5 digest gives 32 characters.
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
