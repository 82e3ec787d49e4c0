/*
 * Records install-attribution tasks and hands them to a shared store that saves them and watches
 * for installs. track builds a task from tracking URLs and a lifetime, then posts it to the
 * store's background handler to be queued and written to disk. init must run first to create and
 * start the single store; until then track returns without saving anything.
 */
package com.velrovo.naga.plugin.ads.attribution;

import android.content.Context;
import android.os.Handler;

import java.util.List;

public class Attribution {

    public static volatile AttributionStore store;

    /**
     * A lifetime of zero or less, or a null list, records nothing; expiredAt is the current time
     * plus lifetime in milliseconds.
     */
    public static void track(String packageName, long lifetime, List<String> urls, String tag) {
        if (lifetime > 0 && urls != null) {
            String[] array = urls.toArray(new String[]{});
            for (int i = 0; i < array.length; i++) {
                if (array[i] != null) {
                    // Each {{FROM}} placeholder is replaced by tag, e.g. a.com?f={{FROM}} with tag
                    // feed becomes a.com?f=feed; null entries stay null.
                    array[i] = array[i].replaceAll("\\{\\{FROM\\}\\}", tag);
                }
            }
            final AttributionTask.TaskParams taskParams = new AttributionTask.TaskParams();
            taskParams.packageName = packageName;
            taskParams.createdAt = System.currentTimeMillis();
            taskParams.expiredAt = System.currentTimeMillis() + lifetime;
            taskParams.urls = array;
            final AttributionTask task = new AttributionTask(taskParams);

            if (null == store) {
                return;
            }
            AttributionStore current = store;
            Handler handler = current.handler;
            if (handler != null) {
                handler.post(new SaveTaskRunnable(current.queue, task));
            }
        }
    }


    /**
     * Double-checked creation under the class lock builds at most one store. The store is assigned
     * only after start returns, so a reader of the volatile field never sees an unstarted store.
     */
    public static void init(Context appContext) {
        if (store == null) {
            synchronized (Attribution.class) {
                if (store == null) {
                    AttributionStore started = new AttributionStore(appContext, "naga_app_attribution");
                    started.start();
                    store = started;
                }
            }
        }
    }

}
