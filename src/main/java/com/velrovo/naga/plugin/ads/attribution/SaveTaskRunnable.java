/*
 * Adds a new task to the queue and writes its encoded form to a file named after its package. The
 * write replaces any earlier file for that package.
 */
package com.velrovo.naga.plugin.ads.attribution;

import com.velrovo.naga.plugin.ads.AdsUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class SaveTaskRunnable implements Runnable {
    public final TaskQueue queue;
    public final AttributionTask task;

    @Override
    public void run() {
        // The task joins the list even when writing fails, since every exception is ignored. It
        // then exists only in memory and is not reloaded by a later LoadTasksRunnable.
        this.queue.tasks.add(task);
        try {
            File file = new File(this.queue.storage.directory, task.packageName);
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

    public SaveTaskRunnable(TaskQueue queue, AttributionTask task) {
        this.queue = queue;
        this.task = task;
    }
}
