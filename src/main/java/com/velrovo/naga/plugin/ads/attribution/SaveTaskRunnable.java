package com.velrovo.naga.plugin.ads.attribution;

import com.velrovo.naga.plugin.ads.AdsUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class SaveTaskRunnable implements Runnable {
    public final TaskQueue store;
    public final AttributionTask task;

    @Override
    public void run() {
        this.store.tasks.add(task);
        try {
            File file = new File(this.store.storage.directory, task.packageName);
            OutputStream stream = null;
            try {
                stream = new FileOutputStream(file);
                stream.write(AdsUtils.encodeTask(task).getBytes());
            } finally {
                AdsUtils.closeQuietly(stream);
            }
        } catch (Exception ignored) {
        }
    }

    public SaveTaskRunnable(TaskQueue store, AttributionTask task) {
        this.store = store;
        this.task = task;
    }
}
