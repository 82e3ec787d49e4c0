/*
 * Tests the install-attribution store against a local HTTP server that records each request path
 * and answers 204. Tasks are kept as one JSON file per package in the naga_app_attribution
 * directory. The store works on its own handler thread, so tests idle that looper before
 * asserting. Requests arrive on the server's threads, so tests poll them from a blocking queue
 * with a timeout. The three tests cover tracking followed by install, reloading files already on
 * disk, and input that track refuses.
 */
package com.velrovo.naga.plugin.ads.attribution;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.velrovo.naga.plugin.ads.AdsContext;
import com.velrovo.naga.plugin.ads.AdsUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AttributionTest {
    private final BlockingQueue<String> requests = new LinkedBlockingQueue<>();
    private HttpServer server;
    private Application app;
    private File dir;
    private String base;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port, which is read back into base.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestURI().toString());
            // 204 with length -1 sends no body, so each tracking call gets an empty reply.
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        app = RuntimeEnvironment.getApplication();
        AdsContext.init(app);
        // The store is static, so it is cleared to stop one test's store leaking into the next.
        Attribution.store = null;
        dir = app.getDir("naga_app_attribution", Context.MODE_PRIVATE);
    }

    @After
    public void tearDown() {
        server.stop(0);
        if (Attribution.store != null) {
            // Quits the store's thread so handler threads do not pile up across tests.
            Attribution.store.handlerThread.quit();
        }
    }

    private File install(String pkg) throws Exception {
        File apk = new File(app.getCacheDir(), pkg + ".apk");
        // Known file contents let md5 below compute the value that {{APK_HASH}} should expand to.
        Files.write(apk.toPath(), ("apk of " + pkg).getBytes(StandardCharsets.UTF_8));
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.firstInstallTime = 1;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.sourceDir = apk.getPath();
        shadowOf(app.getPackageManager()).installPackage(info);
        // Sets com.market as the installer, which is what {{INSTALLER}} expands to in the first
        // test.
        app.getPackageManager().setInstallerPackageName(pkg, "com.market");
        return apk;
    }

    private static String md5(File file) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath()))) {
            // %02x keeps leading zeros, so the 16-byte digest becomes 32 lowercase hex characters.
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    private void idleStore() {
        // Runs every message queued on the store's own looper, because work posted there does
        // nothing until it is idled.
        shadowOf(Attribution.store.handlerThread.getLooper()).idle();
    }

    private void writeTask(String pkg, long expiredAt) throws Exception {
        // Uses the layout the store writes: a file named by the package, with createdAt, expiredAt
        // in milliseconds and one url carrying the hash placeholder.
        String json = "{\"packageName\":\"" + pkg + "\",\"createdAt\":1,\"expiredAt\":" + expiredAt
                + ",\"urls\":[\"" + base + "/" + pkg + "?h={{APK_HASH}}\"]}";
        Files.write(new File(dir, pkg).toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void installedPackageFiresItsTrackingUrlsOnce() throws Exception {
        Attribution.init(app);
        String url = base + "/t?from={{FROM}}&hash={{APK_HASH}}&inst={{INSTALLER}}&pkg={{PACKAGE_NAME}}";
        // A 60 000 ms lifetime, and a url that uses all four placeholders.
        Attribution.track("com.game.a", 60_000, List.of(url), "market");
        Attribution.track("com.game.b", 60_000, List.of(base + "/b"), "market");
        idleStore();
        assertTrue(new File(dir, "com.game.a").exists());
        assertEquals(base + "/b", AdsUtils.decodeTask(new File(dir, "com.game.b")).urls[0]);

        File apk = install("com.game.a");
        // Both loopers are idled, the main one first, to carry the broadcast through to the store.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.game.a")));
        shadowOf(Looper.getMainLooper()).idle();
        idleStore();

        // from=market comes from the track call, the hash is the apk's md5, inst is the installer
        // set in install, and pkg is the package.
        assertEquals("/t?from=market&hash=" + md5(apk) + "&inst=com.market&pkg=com.game.a",
                requests.poll(5, TimeUnit.SECONDS));
        assertFalse(new File(dir, "com.game.a").exists());
        assertTrue(new File(dir, "com.game.b").exists());
        // No second request within 300 ms: com.game.a fired only once, and com.game.b is not
        // installed.
        assertNull(requests.poll(300, TimeUnit.MILLISECONDS));
        // Only com.game.b is still queued.
        assertEquals(1, Attribution.store.queue.tasks.size());
    }

    @Test
    public void reloadDropsExpiredTracksInstalledAndSkipsBadFiles() throws Exception {
        long later = System.currentTimeMillis() + 60_000;
        // Expired one millisecond ago, so the reload deletes it without firing its url.
        writeTask("com.expired", System.currentTimeMillis() - 1);
        writeTask("com.installed", later);
        writeTask("com.waiting", later);
        // Not JSON: the reload leaves this file in place and queues nothing for it.
        Files.write(new File(dir, "com.bad").toPath(), "not json".getBytes(StandardCharsets.UTF_8));
        File apk = install("com.installed");

        Attribution.init(app);
        idleStore();

        assertEquals("/com.installed?h=" + md5(apk), requests.poll(5, TimeUnit.SECONDS));
        assertNull(requests.poll(300, TimeUnit.MILLISECONDS));
        assertFalse(new File(dir, "com.expired").exists());
        assertFalse(new File(dir, "com.installed").exists());
        assertTrue(new File(dir, "com.bad").exists());
        assertEquals(1, Attribution.store.queue.tasks.size());
        assertEquals("com.waiting", Attribution.store.queue.tasks.get(0).packageName);
    }

    @Test
    public void trackRefusesNoLifetimeAndNoUrls() {
        Attribution.init(app);
        // A zero lifetime and null urls are both refused: no file is written and no task is
        // queued.
        Attribution.track("com.zero", 0, List.of(base + "/z"), "market");
        Attribution.track("com.null", 60_000, null, "market");
        idleStore();
        assertFalse(new File(dir, "com.zero").exists());
        assertFalse(new File(dir, "com.null").exists());
        assertTrue(Attribution.store.queue.tasks.isEmpty());
    }
}
