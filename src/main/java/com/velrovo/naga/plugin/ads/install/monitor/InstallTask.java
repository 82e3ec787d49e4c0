/*
 * Keeps pending tasks in a static map keyed by package name. On the first enqueue, or when
 * AdsContext returns a different context, it registers one package-added receiver on that context.
 * When a broadcast names a pending package, the task is taken out of the map under the class lock
 * and then run. Running it requests its track urls with the package-name macro filled in, then
 * reports an "install" event built from the ad's report context, the lowercased source name and
 * the tracking id.
 */
package com.velrovo.naga.plugin.ads.install.monitor;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.velrovo.naga.plugin.ads.AdsContext;
import com.velrovo.naga.plugin.ads.AdsUtils;
import com.velrovo.naga.plugin.ads.common.PackageChangeListener;
import com.velrovo.naga.plugin.ads.data.track.TrackParams;
import com.velrovo.naga.plugin.ads.install.InstallSource;
import com.velrovo.naga.plugin.ads.install.pending.PackageRecord;
import com.velrovo.naga.plugin.ads.network.tracking.RequestBuilder;
import com.velrovo.naga.plugin.ads.report.TrackingParams;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Waits for an app opened in the store to be installed, then fires its tracking urls and
 * reports the install.
 */
public class InstallTask {
    /**
     * Guarded by the InstallTask class lock, which enqueue holds as a synchronized static method.
     */
    private static final Map<String, InstallTask> PENDING = new HashMap<>();
    private static PackageChangeListener receiver;
    private static Context registeredOn;

    public final PackageRecord record;
    public final InstallSource source;
    public final boolean silent;
    public final String trackingId;

    public InstallTask(String packageName, InstallSource source, boolean silent, TrackingParams trackingParams,
                       List<String> trackUrls, String trackingId) {
        this.record = new PackageRecord(packageName, trackingParams.clickUrl, null, System.currentTimeMillis(), 0,
                null, trackUrls, trackingParams);
        this.source = source;
        this.silent = silent;
        this.trackingId = trackingId;
    }

    public static synchronized void enqueue(InstallTask task) {
        // A later task for the same package replaces the earlier one, so only the latest one fires
        // on install.
        PENDING.put(task.record.packageName, task);
        // Contexts are compared by identity, so a new receiver is made whenever the current
        // context object differs from the one used last.
        if (receiver == null || registeredOn != AdsContext.getContext()) {
            registeredOn = AdsContext.getContext();
            receiver = new PackageChangeListener() {
                @Override
                public void onPackageChanged(Context context, String packageName) {
                    InstallTask installed;
                    synchronized (InstallTask.class) {
                        // Removing inside the lock lets a task run at most once even if the
                        // broadcast repeats; an empty name matches nothing.
                        installed = TextUtils.isEmpty(packageName) ? null : PENDING.remove(packageName);
                    }
                    if (installed != null) {
                        installed.onInstalled();
                    }
                }
            };
            IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
            // Package broadcasts carry a package: data URI, and a filter without this scheme would
            // not match them.
            filter.addDataScheme("package");
            registeredOn.registerReceiver(receiver, filter);
        }
    }

    void onInstalled() {
        if (record.trackUrls != null) {
            new RequestBuilder(record.trackUrls).setPackageName(record.packageName).send();
        }
        Map<String, Object> params = TrackParams.build(record.trackingParams.reportContext, null);
        params.put("package", record.packageName);
        params.put("source", source.name().toLowerCase());
        params.put("tracking_id", trackingId);
        AdsUtils.report("install", new JSONObject(params).toString());
    }
}
