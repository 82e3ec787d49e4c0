/*
 * Tests the landing-page WebBrowser that WebControllerFactory builds from a WebConfig taken from a
 * parsed one-ad response. setUp parses the ad, sets its script URL, builds the browser and loads
 * LANDING, so every test starts with a browser that has already been asked to load the page.
 * Reports are read back as log lines under the "naga" tag, and the timeline is read from
 * browser.timeline after the main looper is idled. The tests cover the "nagabridge" JsBridge
 * calls, the watermark script, report timing and once-only rules, host lifecycle events, download
 * listener wiring, and URL requests checked against a local HttpServer.
 */
package com.velrovo.naga.plugin.ads.webbridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.webkit.DownloadListener;
import android.webkit.WebViewClient;

import com.sun.net.httpserver.HttpServer;
import com.velrovo.naga.plugin.ads.AdsContext;
import com.velrovo.naga.plugin.ads.download.AppDownloadManager;
import com.velrovo.naga.plugin.ads.download.DownloadTask;
import com.velrovo.naga.plugin.ads.landing.WebControllerFactory;
import com.velrovo.naga.plugin.ads.parse.ResponseParser;
import com.velrovo.naga.plugin.ads.report.ReportContext;
import com.velrovo.naga.plugin.ads.report.timeline.TimelineEvent;
import com.velrovo.naga.plugin.ads.report.timeline.TimelineEventType;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class WebBrowserTest {
    /**
     * Used both as the ad's clickthrough and as the URL the browser loads in setUp.
     */
    private static final String LANDING = "https://landing.example/page";
    private Application app;
    private WebBrowser browser;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // AdsContext must be initialized before the response is parsed and the browser is created.
        AdsContext.init(app);
        ShadowLog.clear();
        ReportContext reportContext = new ReportContext();
        reportContext.requestId = "req-9";
        // The response's installer_agent of 3 is expected to pass through WebConfig.create, which
        // the assertion below checks.
        reportContext.adItem = new ResponseParser(reportContext).parseResponse("{\"ads\":[{\"piid\":\"p9\","
                + "\"config\":{\"installer_agent\":3},\"adm\":{\"clickthrough\":\"" + LANDING + "\","
                + "\"app_pkg_name\":\"com.game\",\"app_pkg_label\":\"Game\"}}]}").ads.get(0);
        // The script URL is set after parsing; the page-finish test expects the injected
        // javascript to contain this exact URL.
        reportContext.adItem.content.scriptUrl = "https://cdn.example/wm.js";
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WebConfig config = WebConfig.create(reportContext, LANDING);
        assertEquals(3, config.installerAgent);
        browser = new WebControllerFactory().create(activity, LANDING, config, activity);
        browser.loadUrl(LANDING);
    }

    private List<String> reports() {
        // Keeps only the first space-separated token of each log message, which is the report
        // name, for example "landing_102".
        return ShadowLog.getLogsForTag("naga").stream().map(l -> l.msg.split(" ")[0]).collect(Collectors.toList());
    }

    private List<TimelineEventType> timeline() {
        // Idles first so lifecycle events posted to the main looper are recorded before the types
        // are read.
        shadowOf(Looper.getMainLooper()).idle();
        return browser.timeline.events.stream().map(e -> e.type).collect(Collectors.toList());
    }

    @Test
    public void landingPageLoadsWithBridgeWatermarkTimingAndTimeline() {
        ShadowWebView shadow = shadowOf(browser);
        assertTrue(shadow.getJavascriptInterface("nagabridge") instanceof JsBridge);
        assertTrue(browser.getSettings().getJavaScriptEnabled());
        WebViewClient client = shadow.getWebViewClient();
        // Page callbacks are called directly on the client, because the shadow WebView does not
        // actually load pages.
        client.onPageStarted(browser, LANDING, null);
        client.onPageFinished(browser, LANDING);

        assertTrue(browser.holder.loaded);
        // After onPageFinished the last loaded URL is a javascript: snippet that adds a script
        // element for the watermark URL.
        assertTrue(shadow.getLastLoadedUrl().startsWith("javascript:(function() {"));
        assertTrue(shadow.getLastLoadedUrl().contains("el.src = \"https://cdn.example/wm.js\""));
        // A page that finishes at once produces only landing_102, and that report carries the
        // request id from setUp.
        assertEquals(List.of("landing_102"), reports());
        assertTrue(ShadowLog.getLogsForTag("naga").get(0).msg.contains("\"req_id\":\"req-9\""));

        // Each host lifecycle call adds one timeline event in call order, after the two page
        // events, for seven events in all.
        browser.onHostPause();
        browser.onHostStop();
        browser.onHostRestart();
        browser.onHostStart();
        browser.onHostResume();
        assertTrue(shadow.wasOnPauseCalled() && shadow.wasOnResumeCalled());
        assertEquals(List.of(TimelineEventType.PAGE_START, TimelineEventType.PAGE_FINISH, TimelineEventType.HOST_PAUSE,
                TimelineEventType.HOST_STOP, TimelineEventType.HOST_RESTART, TimelineEventType.HOST_START,
                TimelineEventType.HOST_RESUME), timeline());
        TimelineEvent first = browser.timeline.events.get(0);
        assertEquals("page_start", first.name);
        // Index 6 is the last event, HOST_RESUME, so timestamps must not go backwards from the
        // first event to the last.
        assertTrue(first.ts <= browser.timeline.events.get(6).ts);
    }

    @Test
    public void slowPageReports101Then100ThenLoadedEachOnce() {
        WebViewClient client = shadowOf(browser).getWebViewClient();
        client.onPageStarted(browser, LANDING, null);
        // Nothing is reported at 4900 ms after page start, and landing_101 appears by 5100 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
        assertTrue(reports().isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(List.of("landing_101"), reports());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // A repeated start and a doubled finish still add landing_100 and landing_102 only once
        // each, even after 20 more seconds.
        client.onPageStarted(browser, LANDING, null);
        client.onPageFinished(browser, LANDING);
        client.onPageFinished(browser, LANDING);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertEquals(List.of("landing_101", "landing_100", "landing_102"), reports());
    }

    @Test
    public void bridgeAnswersAppSdkDeviceAndClipboard() throws Exception {
        JsBridge bridge = (JsBridge) shadowOf(browser).getJavascriptInterface("nagabridge");
        assertEquals(app.getPackageName(), new JSONObject(bridge.app()).getString("bundle"));
        // sdk() reports the version "1.7.4" in its JSON.
        assertEquals("1.7.4", new JSONObject(bridge.sdk()).getString("version"));
        JSONObject device = new JSONObject(bridge.device());
        assertEquals(android.os.Build.MODEL, device.getString("model"));
        assertTrue(device.has("manufacturer") && device.has("brand"));
        assertTrue(bridge.getStatusBarHeight() >= 0);

        assertFalse(bridge.bundleInstalled("com.other"));
        // An empty package name counts as not installed, the same as an unknown package.
        assertFalse(bridge.bundleInstalled(""));
        PackageInfo info = new PackageInfo();
        info.packageName = "com.other";
        shadowOf(app.getPackageManager()).installPackage(info);
        assertTrue(bridge.bundleInstalled("com.other"));

        bridge.clipData("promo-42");
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("promo-42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void openDeepLinkLaunchesOnlyWhatResolves() {
        JsBridge bridge = (JsBridge) shadowOf(browser).getJavascriptInterface("nagabridge");
        Intent target = new Intent(Intent.ACTION_VIEW, Uri.parse("game://open/level"));
        ResolveInfo resolveInfo = new ResolveInfo();
        resolveInfo.activityInfo = new ActivityInfo();
        resolveInfo.activityInfo.packageName = "com.game";
        resolveInfo.activityInfo.name = "com.game.Main";
        // Only this intent is registered with the package manager, so only its URI resolves to an
        // activity.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(target, resolveInfo);
        Activity activity = browser.activity;

        assertTrue(bridge.openDeepLink("game://open/level"));
        assertEquals(Uri.parse("game://open/level"), shadowOf(activity).getNextStartedActivity().getData());
        assertFalse(bridge.openDeepLink("nothing://here"));
        assertFalse(bridge.openDeepLink(""));
        // The failed deep-link calls start no activity, so the queue is empty after the one
        // successful launch.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void eachDownloadThePageStartsGetsOneAdapter() {
        String first = "http://127.0.0.1:1/first.apk";
        String second = "http://127.0.0.1:1/second.apk";
        DownloadListener page = shadowOf(browser).getDownloadListener();
        // The first URL is started twice; the loop below checks that each URL's task, found with
        // the ad's package name, has exactly one DownloadListenerAdapter.
        page.onDownloadStart(first, "", "", "", 0);
        page.onDownloadStart(first, "", "", "", 0);
        page.onDownloadStart(second, "", "", "", 0);
        for (String url : List.of(first, second)) {
            DownloadTask task = AppDownloadManager.getInstance(app).getTask(url, "com.game");
            assertEquals(1, task.listeners.stream().filter(l -> l instanceof DownloadListenerAdapter).count());
        }
    }

    @Test
    public void requestUrlsFiresEachUrlOnce() throws Exception {
        BlockingQueue<String> hits = new LinkedBlockingQueue<>();
        // Port 0 lets the system pick a free port. The handler records each request path and
        // answers 204 with no body, since -1 means no response body.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            hits.add(exchange.getRequestURI().getPath());
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            JsBridge bridge = (JsBridge) shadowOf(browser).getJavascriptInterface("nagabridge");
            bridge.requestUrls("[\"" + base + "/a\",\"" + base + "/b\"]");
            // Input that is not a JSON list sends no request.
            bridge.requestUrls("not a list");
            String first = hits.poll(5, TimeUnit.SECONDS);
            String second = hits.poll(5, TimeUnit.SECONDS);
            // The paths are sorted before comparing because the two requests may arrive in either
            // order.
            assertEquals(List.of("/a", "/b"), List.of(first, second).stream().sorted().collect(Collectors.toList()));
            // Waits a little longer to make sure no third request arrives.
            assertNull(hits.poll(300, TimeUnit.MILLISECONDS));
        } finally {
            // The server is stopped in the finally block so its port and thread are released even
            // when an assertion fails.
            server.stop(0);
        }
    }
}
