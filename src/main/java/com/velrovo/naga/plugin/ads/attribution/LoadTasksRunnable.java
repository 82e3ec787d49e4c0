/*
 * Rebuilds the in-memory queue from saved task files when the store starts. Files that fail to
 * decode are skipped. Each remaining task is dropped if it has expired, tracked at once if its
 * package is already installed, or kept in the queue to wait for an install event.
 */
package com.velrovo.naga.plugin.ads.attribution;

import android.content.Context;
import android.content.pm.PackageManager;

import com.velrovo.naga.plugin.ads.AdsUtils;

import java.io.File;
import java.util.ArrayList;

public class LoadTasksRunnable implements Runnable {
    public final TaskQueue queue;
    public final Context context;

    @Override
    public void run() {
        ArrayList<AttributionTask> list = new ArrayList<>();
        File[] files = this.queue.storage.directory.listFiles();
        if (files != null && files.length > 0) {
            for (File file : files) {
                try {
                    list.add(AdsUtils.decodeTask(file));
                } catch (Exception ignored) {
                }
            }
        }
        // Clearing before refilling makes the list mirror the files that decoded.
        this.queue.tasks.clear();
        for (AttributionTask task : list) {
            // Expired tasks are dropped without tracking
            if (task.expiredAt < System.currentTimeMillis()) {
                this.queue.storage.removeTask(task);
                continue;
            }
            String pkg = task.packageName;
            // firstInstallTime stays -1 when the package is not found, which keeps the task
            // queued.
            long installTs = -1L;
            try {
                installTs = context.getPackageManager().getPackageInfo(pkg, 0).firstInstallTime;
            } catch (PackageManager.NameNotFoundException ignored) {
            }
            // Already installed while not running: track now
            if (installTs > 0) {
                // The file is deleted before tracking, so the task is not loaded again on a later
                // start. track still skips it if it expires in between.
                this.queue.storage.removeTask(task);
                this.queue.track(task);
                continue;
            }

            this.queue.tasks.add(task);
        }
    }

    public LoadTasksRunnable(TaskQueue queue, Context context) {
        this.queue = queue;
        this.context = context;
    }
}
