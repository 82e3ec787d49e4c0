/*
 * Immutable record of a package awaiting install, with the URLs and tracking parameters needed to
 * act on it. Identity rests on the package name alone: equals and hashCode ignore every other
 * field. A set or map therefore holds at most one record per package.
 */
package com.velrovo.naga.plugin.ads.install.pending;

import android.text.TextUtils;

import com.velrovo.naga.plugin.ads.report.TrackingParams;

import java.util.List;

public final class PackageRecord {

    public final String packageName;

    public final String clickUrl;

    public final String appName;

    public final long createdAt;

    public final int priority;

    public final List<String> openUrls;

    public final List<String> trackUrls;

    public final TrackingParams trackingParams;


    public PackageRecord(String packageName, String clickUrl, String appName, long createdAt, int priority, List<String> openUrls, List<String> trackUrls, TrackingParams trackingParams) {
        this.packageName = packageName;
        this.clickUrl = clickUrl;
        this.appName = appName;
        this.createdAt = createdAt;
        this.priority = priority;
        this.openUrls = openUrls;
        this.trackUrls = trackUrls;
        this.trackingParams = trackingParams;
    }


    @Override
    public boolean equals(Object obj) {
        if (obj == this) return true;
        if (obj instanceof PackageRecord) {
            // TextUtils.equals treats two null names as equal.
            return TextUtils.equals(((PackageRecord) obj).packageName, this.packageName);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // A null packageName makes this throw a NullPointerException.
        return this.packageName.hashCode();
    }

    @Override
    public String toString() {
        // Shows age since createdAt in milliseconds, not the creation time itself. For example, a
        // record created 1500 ms ago prints create 1500.
        long now = System.currentTimeMillis();
        return " pkgName " + this.packageName + " create " + (now - createdAt);
    }
}
