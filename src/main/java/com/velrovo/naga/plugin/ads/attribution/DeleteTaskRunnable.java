package com.velrovo.naga.plugin.ads.attribution;

import android.text.TextUtils;

import java.util.Iterator;

public class DeleteTaskRunnable implements Runnable {

    public final TaskQueue store;
    public final String packageName;

    @Override
    public void run() {
        final Iterator<AttributionTask> iterator = this.store.tasks.iterator();
        while (iterator.hasNext()) {
            AttributionTask task = iterator.next();
            if (task != null && TextUtils.equals(packageName, task.packageName)) {
                this.store.track(task);
                this.store.storage.removeTask(task);
                iterator.remove();
            }
        }
    }

    public DeleteTaskRunnable(TaskQueue store, String packageName) {
        this.store = store;
        this.packageName = packageName;
    }
}
