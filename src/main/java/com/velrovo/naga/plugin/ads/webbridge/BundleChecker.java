/*
 * Answers whether a package name matches an app recorded by the download manager for this ad's
 * download settings. hasBundle returns false for an empty name, a missing config or a missing
 * record map. Otherwise it scans every record for an exact, case-sensitive match.
 */
package com.velrovo.naga.plugin.ads.webbridge;

import android.content.Context;
import android.text.TextUtils;

import com.velrovo.naga.plugin.ads.AdsUtils;
import com.velrovo.naga.plugin.ads.download.AppDownloadManager;
import com.velrovo.naga.plugin.ads.download.DownloadRecord;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class BundleChecker implements WebBrowser.BundleQuery {
    public WebConfig config;
    public Map<String, DownloadListenerAdapter> adapters;

    public boolean hasBundle(Context context, String bundle) {

        if (TextUtils.isEmpty(bundle)) {
            return false;
        }
        if (this.config == null) {
            return false;
        }
        // The manager is looked up on each call from the config's download settings, so
        // config.trackingParams must be non-null here.
        final AppDownloadManager manager = AdsUtils.getDownloadManager(this.config.trackingParams.downloadConfig, context);
        final HashMap<String, DownloadRecord> records = manager.records;
        if (records == null) {
            return false;
        }
        final Collection<DownloadRecord> values = records.values();
        for (DownloadRecord app : values) {
            if (app.packageName.equals(bundle)) {
                return true;
            }
        }

        return false;
    }

    public BundleChecker(WebConfig config) {
        this.config = config;
    }
}
