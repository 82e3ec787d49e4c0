/*
 * Owns the background thread, the task queue and a receiver for package installs. The queue is
 * backed by a private app directory named after the thread. start creates the handler thread and
 * posts a load of saved tasks before it registers the receiver. The load, save and delete
 * runnables all run on this one handler thread, in the order they are posted.
 */
package com.velrovo.naga.plugin.ads.attribution;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;

import com.velrovo.naga.plugin.ads.common.PackageChangeListener;

public class AttributionStore {
    public final Context context;
    public final String threadName;
    public final TaskQueue queue;

    public Handler handler;
    public HandlerThread handlerThread;
    public PackageChangeListener packageListener;


    /**
     * Each half is guarded by a null check, so a second call neither starts another thread nor
     * registers a second receiver.
     */
    public void start() {
        if (handlerThread == null) {
            handlerThread = new HandlerThread(threadName);
            handlerThread.start();
            handler = new Handler(handlerThread.getLooper());
            if (handler != null) {
                handler.post(new LoadTasksRunnable(queue, context));
            }
        }

        if (packageListener == null){
            // Installed packages finish their pending attribution tasks
            packageListener = new PackageChangeListener() {
                @Override
                public void onPackageChanged(Context context, String packageName) {
                    if (handler != null) {
                        handler.post(new DeleteTaskRunnable(queue, packageName));
                    }
                }
            };
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
            intentFilter.addDataScheme("package");
            // A registration failure is swallowed, and the store then gets no install events.
            // Saved tasks are then checked only by the load posted at start.
            try {
                context.registerReceiver(packageListener, intentFilter);
            } catch (Throwable ignored) {
            }


        }

    }

    public AttributionStore(Context context, String threadName) {
        this.context = context.getApplicationContext();
        this.threadName = threadName;
        // The directory comes from the passed context, while the field above keeps its application
        // context.
        this.queue = new TaskQueue(context.getDir(threadName, Context.MODE_PRIVATE));
    }
}
