/*
 * Holds the state of one download. Its task updates this state from a background thread while
 * listeners and the manager read it, so progress and status are volatile.
 */
package com.velrovo.naga.plugin.ads.download;

import java.io.File;

/**
 * One app download: where from, where to, and how far it got.
 */
public class DownloadRecord {
    public static final int IDLE = 0;
    public static final int RUNNING = 1;
    public static final int PAUSED = 2;
    public static final int FAILED = 3;
    public static final int FINISHED = 4;
    public static final int INSTALLED = 5;

    public final String url;
    public final String packageName;
    public final File file;
    /**
     * Set to -1 when the server sends no content length. Otherwise it is the offset plus the body
     * length, and it becomes the bytes written once the download finishes.
     */
    public volatile long totalBytes;
    public volatile long currentBytes;
    public volatile int status = IDLE;

    public DownloadRecord(String url, String packageName, File file) {
        this.url = url;
        this.packageName = packageName;
        this.file = file;
    }
}
