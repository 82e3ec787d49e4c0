/*
 * Runs on the store's handler when a package is installed. Each queued task for that package is
 * sent for tracking, its file is deleted and the task is removed from the in-memory list. Removal
 * goes through the iterator, so the loop does not hit a concurrent modification.
 */
package com.velrovo.naga.plugin.ads.attribution;

import android.text.TextUtils;

import java.util.Iterator;

public class DeleteTaskRunnable implements Runnable {

    public final TaskQueue queue;
    public final String packageName;

    @Override
    public void run() {
        final Iterator<AttributionTask> iterator = this.queue.tasks.iterator();
        while (iterator.hasNext()) {
            AttributionTask task = iterator.next();
            if (task != null && TextUtils.equals(packageName, task.packageName)) {
                this.queue.track(task);
                this.queue.storage.removeTask(task);
                iterator.remove();
            }
        }
    }

    public DeleteTaskRunnable(TaskQueue queue, String packageName) {
        this.queue = queue;
        this.packageName = packageName;
    }
}
