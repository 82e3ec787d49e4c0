/*
 * Runs one download as a state machine kept in its record. start moves an idle, paused or failed
 * record to running and hands download to a background executor. pause only clears a flag that the
 * loop checks, and the loop ends as paused, finished or failed. Each event is posted to the main
 * thread through UiHandler with byte counts captured at posting time. The copy-on-write list lets
 * listeners be removed while a posted event iterates. The manager calls onInstalled when the
 * package appears.
 */
package com.velrovo.naga.plugin.ads.download;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.velrovo.naga.ads.AppDownloadListener;
import com.velrovo.naga.plugin.ads.AdsUtils;
import com.velrovo.naga.plugin.ads.common.UiHandler;
import com.velrovo.naga.plugin.ads.common.concurrent.BackgroundExecutor;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Downloads one APK over HTTP, resumable after a pause, and tells its listeners on the main
 * thread. A finished file is handed to the system installer.
 */
public class DownloadTask {
    public final int chainId;
    public final DownloadRecord record;
    public final Context context;
    public final List<AppDownloadListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Written by pause on the calling thread and read by the download loop, hence volatile.
     * Clearing it is the only way to stop a running download.
     */
    public volatile boolean running;

    public DownloadTask(int chainId, DownloadRecord record, Context context) {
        this.chainId = chainId;
        this.record = record;
        this.context = context;
    }

    public void addListener(AppDownloadListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(AppDownloadListener listener) {
        listeners.remove(listener);
    }

    /**
     * Starts or resumes the download; a finished one is offered for install again, an installed
     * app is opened.
     */
    public synchronized void start() {
        // start is synchronized and sets running before submitting the work, so two quick taps
        // cannot launch two loops over the same file.
        if (running) {
            return;
        }
        if (record.status == DownloadRecord.FINISHED) {
            install();
            return;
        }
        if (record.status == DownloadRecord.INSTALLED) {
            AdsUtils.launchApp(context, record.packageName);
            return;
        }
        running = true;
        record.status = DownloadRecord.RUNNING;
        BackgroundExecutor.execute(this::download);
    }

    public void pause() {
        running = false;
    }

    /**
     * A tap on a download button: pauses a running download, else starts it.
     */
    public void toggle() {
        if (running) {
            pause();
        } else {
            start();
        }
    }

    private void download() {
        HttpURLConnection connection = null;
        try {
            // Bytes already on disk from a paused or failed attempt become the resume offset. For
            // example, a 3000-byte partial file asks for bytes=3000-.
            long offset = record.file.exists() ? record.file.length() : 0;
            connection = (HttpURLConnection) new URL(record.url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            if (offset > 0) {
                connection.setRequestProperty("Range", "bytes=" + offset + "-");
            }
            int code = connection.getResponseCode();
            if (code >= 400) {
                throw new IllegalStateException("HTTP " + code);
            }
            // The file is appended to only when the server honoured the range with a 206 reply. A
            // 200 reply sends the whole file, which is then rewritten from zero. With offset 3000,
            // a 206 reply and a 7000-byte body, current starts at 3000 and total at 10000.
            boolean append = offset > 0 && code == HttpURLConnection.HTTP_PARTIAL;
            long length = connection.getContentLengthLong();
            record.currentBytes = append ? offset : 0;
            record.totalBytes = length < 0 ? -1 : record.currentBytes + length;
            record.file.getParentFile().mkdirs();
            try (InputStream in = connection.getInputStream();
                 OutputStream out = new FileOutputStream(record.file, append)) {
                byte[] buffer = new byte[8192];
                int n;
                // Each chunk is written and reported as progress before the pause flag is checked,
                // so the chunk read just before a pause is kept and reported.
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                    record.currentBytes += n;
                    notifyListeners(DownloadRecord.RUNNING);
                    // A pause leaves the partial file and the record in place, and the next start
                    // resumes from the file's length.
                    if (!running) {
                        record.status = DownloadRecord.PAUSED;
                        notifyListeners(DownloadRecord.PAUSED);
                        return;
                    }
                }
            }
            // Total is reset to the bytes actually written, which also fills it in when the length
            // was unknown.
            record.totalBytes = record.currentBytes;
            record.status = DownloadRecord.FINISHED;
            running = false;
            notifyListeners(DownloadRecord.FINISHED);
            install();
        } catch (Exception e) {
            Log.w(AdsUtils.TAG, "download failed: " + record.url, e);
            // Any error ends as failed, including an HTTP code of 400 or above, a timeout or a
            // write failure. running is cleared so that toggle starts again, and the partial file
            // is kept for the next attempt.
            running = false;
            record.status = DownloadRecord.FAILED;
            notifyListeners(DownloadRecord.FAILED);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Asks the system to install the downloaded file.
     */
    public void install() {
        // FLAG_ACTIVITY_NEW_TASK is needed because the manager gives tasks the application
        // context, not an activity.
        Intent intent = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(Uri.fromFile(record.file), "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            Log.w(AdsUtils.TAG, "install request failed: " + record.file, e);
        }
    }

    void onInstalled(String launchUri) {
        // The status changes at once, so a later start opens the app instead of downloading again.
        // Listeners hear about it on the main thread.
        record.status = DownloadRecord.INSTALLED;
        UiHandler.post(() -> {
            for (AppDownloadListener listener : listeners) {
                listener.onInstalled(record.packageName, launchUri);
            }
        });
    }

    private void notifyListeners(int status) {
        // Counts are copied before posting, so each event carries the values of its own moment
        // rather than those current when the main thread runs it.
        final long total = record.totalBytes;
        final long current = record.currentBytes;
        UiHandler.post(() -> {
            for (AppDownloadListener listener : listeners) {
                if (status == DownloadRecord.RUNNING) {
                    listener.onDownloadActive(total, current, record.packageName);
                } else if (status == DownloadRecord.PAUSED) {
                    listener.onDownloadPaused(total, current, record.packageName);
                } else if (status == DownloadRecord.FAILED) {
                    listener.onDownloadFailed(total, current, record.packageName);
                } else {
                    listener.onDownloadFinished(total, record.packageName);
                }
            }
        });
    }
}
