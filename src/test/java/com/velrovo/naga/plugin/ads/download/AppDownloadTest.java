/*
 * Runs app downloads end to end against a loopback HTTP server that serves a 40,000-byte payload
 * and can hold it after the first 8192 bytes until a latch opens. Tests get tasks from the
 * download manager or an end-card controller and poll the task's record status from the test
 * thread. They then drain the main looper so that listener callbacks and page scripts posted there
 * have run before the asserts. The server logs every Range header, which lets a test tell a
 * resumed request from a fresh one. PageView captures the scripts a bridge sends to a page, and
 * Events flattens listener callbacks into strings.
 */
package com.velrovo.naga.plugin.ads.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;
import com.velrovo.naga.ads.AppDownloadListener;
import com.velrovo.naga.plugin.ads.common.bridge.DownloadEventReporter;
import com.velrovo.naga.plugin.ads.common.bridge.JsMessenger;
import com.velrovo.naga.plugin.ads.creative.reward.download.EndCardDownloadController;
import com.velrovo.naga.plugin.ads.parse.ResponseParser;
import com.velrovo.naga.plugin.ads.report.ReportContext;
import com.velrovo.naga.plugin.ads.webbridge.DownloadListenerAdapter;
import com.velrovo.naga.plugin.ads.webbridge2.DownloadReporter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AppDownloadTest {
    /** A WebView that keeps every script evaluated in it. */
    static class PageView extends WebView {
        final List<String> scripts = new ArrayList<>();

        PageView(Context context) {
            super(context);
        }

        /**
         * The script is only stored and never run, and resultCallback is never called, so nothing
         * the bridge sends can fail or reply.
         */
        @Override
        public void evaluateJavascript(String script, ValueCallback<String> resultCallback) {
            scripts.add(script);
        }

        /**
         * The match looks for the event name inside double quotes, so "download" alone does not
         * match a script carrying "download_started".
         */
        boolean got(String event) {
            return scripts.stream().anyMatch(s -> s.contains("\"" + event + "\""));
        }
    }

    /**
     * Each callback becomes one short string, so a test can compare the order of events as a list;
     * "failed" drops the byte counts and "installed" drops the launch URI.
     */
    static class Events implements AppDownloadListener {
        final List<String> events = new ArrayList<>();

        public void onIdle() {
            events.add("idle");
        }

        public void onDownloadActive(long totalBytes, long currentBytes, String packageName) {
            events.add("active " + currentBytes + "/" + totalBytes);
        }

        public void onDownloadPaused(long totalBytes, long currentBytes, String packageName) {
            events.add("paused " + currentBytes + "/" + totalBytes);
        }

        public void onDownloadFailed(long totalBytes, long currentBytes, String packageName) {
            events.add("failed");
        }

        public void onDownloadFinished(long totalBytes, String packageName) {
            events.add("finished " + totalBytes + " " + packageName);
        }

        public void onInstalled(String packageName, String launchUri) {
            events.add("installed " + packageName);
        }
    }

    /**
     * setUp fills the array with i * 7 truncated to a byte, so the bytes vary and a chunk written
     * at the wrong offset shows up in the byte-for-byte file comparison.
     */
    private final byte[] apk = new byte[40_000];
    /**
     * Server threads append to this list, so it is guarded by its own lock; a request with no
     * Range header is stored as "null".
     */
    private final List<String> ranges = new ArrayList<>();
    /**
     * A test may replace the latch on its own thread while the handler reads it on a server
     * thread, so the field is volatile. The default count of 0 makes await return at once, and the
     * body then streams without a pause.
     */
    private volatile CountDownLatch gate = new CountDownLatch(0);
    private HttpServer server;
    private String base;
    private Application app;

    @Before
    public void setUp() throws Exception {
        for (int i = 0; i < apk.length; i++) {
            apk[i] = (byte) (i * 7);
        }
        // Port 0 lets the system pick a free port; base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/app.apk", exchange -> {
            String range = exchange.getRequestHeaders().getFirst("Range");
            synchronized (ranges) {
                ranges.add(String.valueOf(range));
            }
            // Every non-digit is stripped from the header, so "bytes=12345-" gives 12345; this
            // reading only suits the open-ended ranges the client sends.
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
            // The declared length is the remaining byte count: 40000 with status 200 for a fresh
            // request, or 40000 - 12345 = 27655 with status 206 for a resume from 12345.
            exchange.sendResponseHeaders(range == null ? 200 : 206, apk.length - from);
            try (OutputStream out = exchange.getResponseBody()) {
                // The first 8192 bytes are flushed before the wait so the client sees partial
                // progress, and a paused client has bytes to keep.
                out.write(apk, from, 8192);
                out.flush();
                gate.await(5, TimeUnit.SECONDS);
                out.write(apk, from + 8192, apk.length - from - 8192);
            } catch (Exception ignored) {
            }
        });
        // A length of -1 sends the 500 status with no body.
        server.createContext("/broken.apk", exchange -> {
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * The ad goes through the real parser with interaction_type 2, the given cta_url and package
     * com.game, so the controller gets the same item shape a live response yields.
     */
    private ReportContext parsedAd(String url) {
        ReportContext reportContext = new ReportContext();
        reportContext.adItem = new ResponseParser(reportContext).parseResponse("{\"ads\":[{\"adm\":{"
                + "\"interaction_type\":2,\"cta_url\":\"" + url + "\",\"app_pkg_name\":\"com.game\"}}]}").ads.get(0);
        return reportContext;
    }

    /**
     * Polls every 10 ms for up to 500 rounds, about 5 seconds, then asserts. The short sleep and
     * the looper idle let callbacks posted after the status change reach the listeners and pages.
     */
    private void waitFor(DownloadTask task, int status) throws InterruptedException {
        for (int i = 0; i < 500 && task.record.status != status; i++) {
            Thread.sleep(10);
        }
        assertEquals(status, task.record.status);
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void downloadsInstallsAndTellsListenerAndPages() throws Exception {
        PageView endCard = new PageView(app);
        PageView landing = new PageView(app);
        EndCardDownloadController controller = new EndCardDownloadController(app,
                new DownloadReporter(new DownloadEventReporter(new JsMessenger(endCard))), parsedAd(base + "/app.apk"));
        Events host = new Events();
        DownloadTask task = controller.task;
        task.addListener(host);
        // The adapter is built with the task's own url and chainId, and its downloadTask has the
        // adapter itself as listener, so the landing page hears the same download as the end card.
        DownloadListenerAdapter adapter = new DownloadListenerAdapter("ad-1", task.record.url, task.chainId, app,
                new DownloadEventReporter(new JsMessenger(landing)));
        adapter.downloadTask.addListener(adapter);

        controller.startDownload();
        waitFor(task, DownloadRecord.FINISHED);

        // The first progress report is expected at the 8192-byte flush boundary of the server.
        assertEquals("active 8192/40000", host.events.get(0));
        assertEquals("finished 40000 com.game", host.events.get(host.events.size() - 1));
        assertArrayEquals(apk, Files.readAllBytes(task.record.file.toPath()));
        // A finished download starts a view intent on the saved file with the package-archive MIME
        // type.
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(Uri.fromFile(task.record.file), install.getData());
        assertTrue(AppDownloadManager.getInstance(app).records.get(base + "/app.apk").packageName.equals("com.game"));

        // Registering the package and broadcasting PACKAGE_ADDED simulates the install; the looper
        // idle lets the receiver run.
        PackageInfo info = new PackageInfo();
        info.packageName = "com.game";
        shadowOf(app.getPackageManager()).installPackage(info);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.game")));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("installed com.game", host.events.get(host.events.size() - 1));
        assertTrue(endCard.got("download_started") && endCard.got("download_finished") && endCard.got("app_installed"));
        assertTrue(endCard.scripts.get(0).startsWith("window.nagaOnEvent&&window.nagaOnEvent(\"download_started\""));
        assertTrue(landing.got("download_progress") && landing.got("download_finished") && landing.got("app_installed"));
        assertTrue(landing.scripts.get(0).contains("ad_id"));

        // Once a launcher activity exists for com.game, a second startDownload opens the app
        // instead of fetching again. The single "null" range shows no second request was made.
        ResolveInfo main = new ResolveInfo();
        main.activityInfo = new ActivityInfo();
        main.activityInfo.packageName = "com.game";
        main.activityInfo.name = "com.game.Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.game"), main);
        controller.startDownload();
        assertEquals("com.game.Main", shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals(DownloadRecord.INSTALLED, task.record.status);
        assertEquals(List.of("null"), ranges);
    }

    @Test
    public void pausedDownloadResumesWhereItStopped() throws Exception {
        // The latch holds the server after its first 8192 bytes, so the loop below can see
        // progress and pause mid-download.
        gate = new CountDownLatch(1);
        DownloadTask task = AppDownloadManager.getInstance(app).getTask(base + "/app.apk", "com.game");
        Events host = new Events();
        task.addListener(host);
        task.start();
        for (int i = 0; i < 500 && task.record.currentBytes == 0; i++) {
            Thread.sleep(10);
        }
        task.pause();
        // Opening the latch lets the stalled server handler finish and close after the client has
        // paused.
        gate.countDown();
        waitFor(task, DownloadRecord.PAUSED);
        assertTrue(host.events.get(host.events.size() - 1).startsWith("paused "));
        long kept = task.record.file.length();
        // The partial file must be strictly between empty and complete, so the resume below has a
        // real offset.
        assertTrue(kept > 0 && kept < apk.length);

        task.start();
        waitFor(task, DownloadRecord.FINISHED);
        // The resume asks for bytes from the kept length onward, and the joined file must still
        // match the payload exactly.
        assertEquals(List.of("null", "bytes=" + kept + "-"), ranges);
        assertArrayEquals(apk, Files.readAllBytes(task.record.file.toPath()));
    }

    @Test
    public void serverErrorFailsTheDownload() throws Exception {
        // The server answers 500, so the task must fail with no progress events and no install
        // intent.
        DownloadTask task = AppDownloadManager.getInstance(app).getTask(base + "/broken.apk", "com.game");
        Events host = new Events();
        task.addListener(host);
        task.start();
        waitFor(task, DownloadRecord.FAILED);
        assertEquals(List.of("failed"), host.events);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void secondStartOfTheSameDownloadDoesNotStartAnother() throws Exception {
        // The held latch keeps the first download running while the second start is made.
        gate = new CountDownLatch(1);
        AppDownloadManager manager = AppDownloadManager.getInstance(app);
        DownloadTask task = manager.getTask(base + "/app.apk", "com.game");
        task.start();
        assertSame(task, manager.getTask(base + "/app.apk", "com.game"));
        manager.getTask(base + "/app.apk", "com.game").start();
        gate.countDown();
        waitFor(task, DownloadRecord.FINISHED);
        // One "null" range and one manager record show that the second start reused the running
        // task.
        assertEquals(List.of("null"), ranges);
        assertEquals(1, manager.records.size());
    }
}
