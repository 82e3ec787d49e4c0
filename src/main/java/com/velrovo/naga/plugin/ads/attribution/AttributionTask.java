/*
 * Holds one pending attribution: the target package, its tracking URLs, and creation and expiry
 * times in epoch milliseconds. TaskParams carries the same fields for building a task, and the
 * constructor copies its references, so the urls array is shared.
 */
package com.velrovo.naga.plugin.ads.attribution;

public class AttributionTask {
    public long createdAt;
    
    public long expiredAt;
    
    public String packageName;
    
    public String[] urls;
    
    public static class TaskParams {
        public long createdAt;
        public long expiredAt;
        public String packageName;
        public String[] urls;
    }

    public AttributionTask(TaskParams in) {
        this.createdAt = in.createdAt;
        this.expiredAt = in.expiredAt;
        this.packageName = in.packageName;
        this.urls = in.urls;
    }

    @Override
    public String toString() {
        return "AttributionTask{" +
                "app='" + packageName + '\'' +
                ", expiredAt=" + expiredAt +
                '}';
    }
}
