/*
 * One cached thread pool shared by the plug-in: it starts threads as needed and reuses idle ones.
 */
package com.velrovo.naga.plugin.ads.common.concurrent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The plug-in's shared pool for background work.
 */
public final class BackgroundExecutor {
    public static final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        // Daemon threads, all named naga-background, so pool threads don't keep the process's JVM
        // from exiting.
        Thread thread = new Thread(r, "naga-background");
        thread.setDaemon(true);
        return thread;
    });

    private BackgroundExecutor() {
    }

    public static void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
