/*
 * Pairs the on-disk storage with the in-memory task list, which the load, save and delete
 * runnables change on the store's handler thread.
 */
package com.velrovo.naga.plugin.ads.attribution;

import com.velrovo.naga.plugin.ads.common.concurrent.BackgroundExecutor;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TaskQueue {

    public final FileStorage storage;

    public final List<AttributionTask> tasks;

    /**
     * Expired tasks are skipped silently. Others start an install check on the shared background
     * executor.
     */
    public final void track(AttributionTask task) {
        if (task.expiredAt > System.currentTimeMillis()){
            BackgroundExecutor.executor.execute(new InstallCheckTask(task));
        }
        
    }

    public TaskQueue(File baseDir) {
        this.storage = new FileStorage(baseDir);
        this.tasks = new ArrayList<>();
    }
}
