/*
 * Reads the device's IPv4 address, IMEI and Wi-Fi MAC address, and copies text to the clipboard.
 * Every failure is caught, including a missing permission or service: the getters return null and
 * the copy does nothing.
 */
package com.velrovo.naga.plugin.ads.common.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.telephony.TelephonyManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Facts about the device for page scripts; each gives null when it can't be had.
 */
public final class DeviceInfo {
    private DeviceInfo() {
    }

    public static String getIpAddress(Context context) {
        try {
            // Walks each interface that is up and not loopback, and returns the first non-loopback
            // IPv4 address in the order the system lists them.
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!nif.isUp() || nif.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Throwable ignored) {
        }
        return null;
    }

    @SuppressWarnings("deprecation")
    public static String getImei(Context context) {
        try {
            // Any throwable, such as a SecurityException when the phone-state permission is
            // missing, gives null.
            return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        } catch (Throwable e) {
            return null;
        }
    }

    public static String getMacAddress(Context context) {
        try {
            // A missing wlan0 interface or a null hardware address makes this line or the loop
            // below throw, which the catch turns into null.
            byte[] mac = NetworkInterface.getByName("wlan0").getHardwareAddress();
            StringBuilder sb = new StringBuilder();
            for (byte b : mac) {
                // Each byte becomes two lower-case hex digits, colon-separated; e.g. bytes 0x0a
                // and 0xff give "0a:ff".
                sb.append(sb.length() == 0 ? "" : ":").append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Throwable e) {
            return null;
        }
    }

    public static void copyToClipboard(Context context, String text) {
        try {
            ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE))
                    .setPrimaryClip(ClipData.newPlainText("naga", text));
        } catch (Throwable ignored) {
        }
    }
}
