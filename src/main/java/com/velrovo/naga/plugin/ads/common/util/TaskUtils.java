/*
 * Starts a string-parameter AsyncTask on the shared thread pool, so tasks run in parallel rather
 * than one after another.
 */
package com.velrovo.naga.plugin.ads.common.util;

import android.os.AsyncTask;

public final class TaskUtils {
    private TaskUtils() {
    }

    @SuppressWarnings("deprecation")
    public static <R> void execute(AsyncTask<String, ?, R> task, String[] params) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }
}
