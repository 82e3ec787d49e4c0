/*
 * Keeps the process-wide download tasks, keyed by chain id, and their records keyed by url. It
 * also listens for package installs to mark matching tasks as installed. getTask with a url is the
 * entry point: it returns the existing task for that url, or creates one whose file sits under
 * files/naga_downloads, named by the url's md5. Task lookups and the install handler are
 * synchronized on the manager.
 */
package com.velrovo.naga.plugin.ads.download;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.velrovo.naga.plugin.ads.AdsUtils;
import com.velrovo.naga.plugin.ads.common.PackageChangeListener;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The plug-in's app downloads: one task and record per download url.
 */
public class AppDownloadManager {
    private static AppDownloadManager instance;

    public final Context context;
    /** Records by download url. */
    public final HashMap<String, DownloadRecord> records = new HashMap<>();
    public final Map<Integer, DownloadTask> tasks = new HashMap<>();

    public static synchronized AppDownloadManager getInstance(Context context) {
        // A new manager replaces the old one whenever the application context differs, and its
        // task map then starts empty.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new AppDownloadManager(context.getApplicationContext());
        }
        return instance;
    }

    AppDownloadManager(Context context) {
        this.context = context;
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addDataScheme("package");
        context.registerReceiver(new PackageChangeListener() {
            @Override
            public void onPackageChanged(Context c, String packageName) {
                onPackageAdded(packageName);
            }
        }, filter);
    }

    /**
     * The task of a download url, made on first use.
     */
    public synchronized DownloadTask getTask(String url, String packageName) {
        // Lookup by url is a linear scan over the tasks. Once a task exists, the packageName of a
        // later call is ignored.
        for (DownloadTask task : tasks.values()) {
            if (task.record.url.equals(url)) {
                return task;
            }
        }
        File file = new File(new File(context.getFilesDir(), "naga_downloads"), AdsUtils.md5(url) + ".apk");
        DownloadRecord record = new DownloadRecord(url, packageName, file);
        // Ids count up from 1 in creation order. This class never removes tasks, so the map's size
        // gives the next unused id.
        DownloadTask task = new DownloadTask(tasks.size() + 1, record, context);
        tasks.put(task.chainId, task);
        records.put(url, record);
        return task;
    }

    public synchronized DownloadTask getTask(int chainId) {
        return tasks.get(chainId);
    }

    synchronized void onPackageAdded(String packageName) {
        for (DownloadTask task : tasks.values()) {
            // Every task whose record names the added package is told, so two urls for the same
            // app are both marked installed. The launch uri is null when the app has no launcher
            // activity.
            if (!TextUtils.isEmpty(packageName) && packageName.equals(task.record.packageName)) {
                Intent launch = context.getPackageManager().getLaunchIntentForPackage(packageName);
                task.onInstalled(launch == null ? null : launch.toUri(Intent.URI_INTENT_SCHEME));
            }
        }
    }
}
