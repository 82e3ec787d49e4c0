/*
 * Runs the rewarded-video flow with an HTML page over a local AdService that serves response
 * fixtures and answers reward verification. A shadow media player gives the video a fixed length.
 * show launches a ProxyActivity whose delegate is the rewarded screen, and whose videoView is the
 * page under test. Tests move the main looper forward in virtual time and talk to the page through
 * the "nagabridge" JavaScript interface and through URL overrides on its WebViewClient. Listener
 * callbacks are recorded as strings, in order.
 */
package com.velrovo.naga.plugin.ads.reward.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import com.velrovo.naga.ads.NagaAdLoader;
import com.velrovo.naga.ads.OpenExpectInfo;
import com.velrovo.naga.ads.RewardedVideoAd;
import com.velrovo.naga.plugin.ads.core.loader.AdLoader;
import com.velrovo.naga.plugin.ads.download.AppDownloadManager;
import com.velrovo.naga.plugin.ads.host.LandingLoadCallback;
import com.velrovo.naga.plugin.ads.host.LandingRewardCallback;
import com.velrovo.naga.plugin.ads.reward.RewardInfo;
import com.velrovo.naga.plugin.ads.webbridge2.RewardWebView;
import com.velrovo.naga.plugini.ProxyActivity;
import com.velrovo.naga.service.AdService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HtmlRewardTest {
    private static final String VIDEO = "https://cdn.example/castle.mp4";
    private final List<String> calls = new ArrayList<>();
    private final RewardedVideoAd.AdListener listener = new RewardedVideoAd.AdListener() {
        public void onAdExposed() {
            calls.add("exposed");
        }

        public void onVideoComplete() {
            calls.add("complete");
        }

        public void onVideoError() {
            calls.add("error");
        }

        public void onAdDismiss(OpenExpectInfo info) {
            calls.add("dismiss " + (info == null ? null : info.packageName));
        }

        public void onAdClicked() {
            calls.add("clicked");
        }

        public void onAdRewarded(boolean verified, String name, int amount) {
            calls.add("rewarded " + verified + " " + name + " " + amount);
        }
    };
    private AdService service;
    private Activity host;
    private AdLoader loader;
    private ProxyActivity screen;

    @Before
    public void setUp() throws Exception {
        // The shadow player reports a 4000 ms duration after a 10 ms preparation delay, so
        // idle(20) is enough for the video to be ready.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(VIDEO), new ShadowMediaPlayer.MediaInfo(4000, 10));
        service = new AdService();
        host = Robolectric.buildActivity(Activity.class).setup().get();
        loader = new AdLoader(host);
        // The verify URL points at the local service, so server-side reward checks are answered
        // inside the test.
        loader.setSettings(new JSONObject().put("reward_verify_url", service.verifyUrl()));
        ShadowLog.clear();
    }

    @After
    public void tearDown() {
        service.stop();
    }

    /**
     * The loaded ad is read right after the call returns, so this helper relies on the loaded
     * callback arriving before loadRewardedVideoAds returns.
     */
    private RewardedVideoAd load(String body, RewardInfo reward) {
        List<RewardedVideoAd> ads = new ArrayList<>();
        loader.loadRewardedVideoAds("req-1", reward, body, new NagaAdLoader.RewardedVideoAdListener() {
            public void onError(int code, String message) {
                calls.add("load error " + code);
            }

            public void onRewardedVideoAdCached() {
            }

            public void onRewardedVideoAdLoaded(RewardedVideoAd ad) {
                ads.add(ad);
            }
        });
        ads.get(0).setAdListener(listener);
        return ads.get(0);
    }

    private HtmlRewardPage show(String body, RewardInfo reward) {
        load(body, reward).show(host);
        screen = Robolectric.buildActivity(ProxyActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        return (HtmlRewardPage) ((RewardVideoActivity) screen.delegate).videoView;
    }

    /**
     * The fixture must contain the exact text "reward_ack":0; without it, replace changes nothing
     * and the mode stays 0.
     */
    private String body(int verifyMode) throws Exception {
        return service.respond("reward.json", "req-1").replace("\"reward_ack\":0", "\"reward_ack\":" + verifyMode);
    }

    /**
     * idleFor moves the looper clock forward and runs the tasks that fall due, so timed steps
     * happen without real waiting.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Answers from the verify service arrive off the main thread, so this alternates real sleeps
     * with looper idles for up to 300 rounds. It does not fail on timeout; the assert that follows
     * does.
     */
    private void waitForCall(String prefix) throws InterruptedException {
        for (int i = 0; i < 300 && calls.stream().noneMatch(c -> c.startsWith(prefix)); i++) {
            Thread.sleep(10);
            idle(0);
        }
    }

    private static String lastScript(HtmlRewardPage page) {
        return shadowOf(page.htmlView).getLastEvaluatedJavascript();
    }

    private static RewardWebView bridge(HtmlRewardPage page) {
        return (RewardWebView) shadowOf(page.htmlView).getJavascriptInterface("nagabridge");
    }

    @Test
    public void videoPlaysToTheEndCardRewardsAndDismisses() throws Exception {
        HtmlRewardPage page = show(body(0), null);
        assertTrue(shadowOf(page.htmlView).getLastLoadDataWithBaseURL().data.contains("reward_verify"));
        assertTrue(page.videoViewContainer.getChildAt(0) == page.videoContainer);
        // After the 10 ms preparation the page hears video_init and the host hears the exposure.
        idle(20);
        assertTrue(lastScript(page).contains("\"video_init\""));
        assertEquals(List.of("exposed"), calls);

        idle(1000);
        assertTrue(lastScript(page).contains("\"video_progress_change\"") && lastScript(page).contains("position"));

        // The page's reward_verify message with verify true rewards the ad's own item and amount
        // from the fixture, coins and 50.
        bridge(page).postMessage("{\"verify\":true}", "reward_verify");
        idle(0);
        waitForCall("rewarded");
        assertEquals("rewarded true coins 50", calls.get(1));

        // The clock passes the 4000 ms end (20 + 1000 + 3500 ms in all), so the page gets
        // video_close and the host gets completion.
        idle(3500);
        assertTrue(lastScript(page).contains("\"video_close\""));
        assertEquals("complete", calls.get(2));

        assertTrue(shadowOf(page.htmlView).getWebViewClient().shouldOverrideUrlLoading(page.htmlView, "mraid://close"));
        // No install info was kept, so the dismiss carries null.
        assertEquals("dismiss null", calls.get(3));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void requestRewardOverridesTheAdsAndVerifyModesDecideWhoAnswers() throws Exception {
        RewardInfo request = new RewardInfo();
        request.rewardAmount = 10;
        request.rewardName = "gems";
        // Mode 2 hands the result straight to the host, and the request's gems and 10 replace the
        // ad's reward.
        show(body(2), request);
        RewardVideoActivity activity = (RewardVideoActivity) screen.delegate;
        activity.onRewardResult(true);
        idle(0);
        assertEquals("rewarded true gems 10", calls.get(calls.size() - 1));
        activity.onRewardResult(false);
        idle(0);
        assertEquals("rewarded false gems 10", calls.get(calls.size() - 1));

        // An empty request name makes the ad's own reward apply, and mode 0 sends the claim to the
        // verify service.
        request.rewardName = "";
        activity.adState.adItem.content.rewardVerifyMode = 0;
        // A refused claim leaves the request's one reward unused.
        activity.adState.adItem.content.rewardAmount = 0;
        activity.onRewardResult(true);
        waitForCall("rewarded false coins 0");
        activity.adState.adItem.content.rewardAmount = 50;
        activity.onRewardResult(true);
        waitForCall("rewarded true coins");
        assertEquals("rewarded true coins 50", calls.get(calls.size() - 1));
        // The service pays a request once: a second verification is refused.
        activity.onRewardResult(true);
        waitForCall("rewarded false coins 50");
        assertEquals("rewarded false coins 50", calls.get(calls.size() - 1));

        // In mode 1 exactly one verified reward must arrive. The real 300 ms wait and idles give
        // any later answer time to show up, and the assertion rules it out.
        activity.adState.adItem.content.rewardVerifyMode = 1;
        int before = calls.size();
        activity.onRewardResult(true);
        idle(0);
        Thread.sleep(300);
        idle(0);
        assertEquals(List.of("rewarded true coins 50"), calls.subList(before, calls.size()));
    }

    @Test
    public void lifecycleBackAndVideoErrorReachThePageAndApp() throws Exception {
        HtmlRewardPage page = show(body(0), null);
        idle(20);
        RewardVideoActivity activity = (RewardVideoActivity) screen.delegate;
        // Stopping the screen is forwarded to the page as activity_stop.
        activity.onStop();
        idle(0);
        assertTrue(lastScript(page).contains("\"activity_stop\""));
        // Back is passed to the page as back_press and consumed, so the screen stays open.
        assertTrue(screen.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null));
        idle(0);
        assertTrue(lastScript(page).contains("\"back_press\""));
        assertFalse(screen.isFinishing());
        shadowOf(page.videoContainer.getPlayer().mediaPlayer).invokeErrorListener(1, -1004);
        assertEquals(List.of("exposed", "error"), calls);
    }

    @Test
    public void adWithoutVideoDismissesWithAnError() throws Exception {
        // Renaming the video key leaves the ad without a video, so show ends at once with a
        // dismiss and a data-error report.
        show(body(0).replace("\"video\":{", "\"no_video\":{"), null);
        assertEquals(List.of("dismiss null"), calls);
        assertTrue(screen.isFinishing());
        assertTrue(ShadowLog.getLogsForTag("naga").stream().anyMatch(l -> l.msg.contains("reward video data error")));
    }

    @Test
    public void progressReachesThePageAtMostOncePerSecond() throws Exception {
        HtmlRewardPage page = show(body(0), null);
        // Progress is throttled to once per second: 2000 is sent, 2999 is dropped because it comes
        // under 1000 ms after 2000, and 3000 is sent.
        page.onVideoProgress(2000, 4000);
        page.onVideoProgress(2999, 4000);
        idle(0);
        assertTrue(lastScript(page).contains("2000"));
        page.onVideoProgress(3000, 4000);
        idle(0);
        assertTrue(lastScript(page).contains("3000"));
    }

    @Test
    public void bridgeControlsVideoVolumeAndEndCard() throws Exception {
        HtmlRewardPage page = show(body(0), null);
        idle(20);
        RewardWebView bridge = bridge(page);
        // switch_video pauses the player on false and resumes it on true.
        bridge.postMessage("{\"switch\":false}", "switch_video");
        idle(0);
        assertFalse(page.videoContainer.getPlayer().isPlaying());
        bridge.postMessage("{\"switch\":true}", "switch_video");
        idle(0);
        assertTrue(page.videoContainer.getPlayer().isPlaying());

        // The volume starts as off; set_volume changes what get_volume returns.
        assertEquals("false", bridge.postMessage(null, "get_volume"));
        bridge.postMessage("{\"volume\":true}", "set_volume");
        assertEquals("true", bridge.postMessage(null, "get_volume"));

        // end_card_shown shows the video placeholder and hides the progress bar.
        bridge.postMessage(null, "end_card_shown");
        idle(0);
        assertEquals(android.view.View.VISIBLE, page.videoContainer.placeHolder.getVisibility());
        assertEquals(android.view.View.GONE, page.videoContainer.getController().progressBar.getVisibility());

        // These values come from the reward.json fixture served by the local service.
        assertEquals("{\"theme\":\"dark\"}", bridge.getEndCardExtra());
        assertEquals("browser", bridge.getClickAction("cta"));
        assertFalse(bridge.getWebVisibility());
    }

    @Test
    public void bridgeKeepsInstallInfoForTheDismissAndTakesAutoCloseAndToast() throws Exception {
        HtmlRewardPage page = show(body(0), null);
        RewardWebView bridge = bridge(page);
        // app_installed keeps the package as open-expect info, and app_opened clears it. The
        // second app_installed message sets it again so the dismiss can carry it.
        bridge.postMessage("{\"package_name\":\"com.other\",\"label\":\"Other\",\"click_track_urls\":[\"u\"]}", "app_installed");
        assertEquals("com.other", page.getOpenExpectInfo().packageName);
        bridge.postMessage(null, "app_opened");
        assertNull(page.getOpenExpectInfo());
        bridge.postMessage("{\"package_name\":\"com.other\"}", "app_installed");

        bridge.postMessage("{\"auto_close\":false}", "set_auto_close");
        assertFalse(((com.velrovo.naga.plugin.ads.formats.web.page.handler.WebPageController) bridge.listener).autoClose);
        // Here a toast message makes the host hear a click.
        bridge.postMessage("{\"content\":\"hi\"}", "toast");
        assertTrue(calls.contains("clicked"));

        // Completion dismisses with the kept package, com.other.
        page.notifyCompletion();
        assertEquals("dismiss com.other", calls.get(calls.size() - 1));
    }

    @Test
    public void openDeeplinkAnswersWithItsResultCode() throws Exception {
        HtmlRewardPage page = show(body(0), null);
        RewardWebView bridge = bridge(page);
        // An empty URL gives -1, an intent: URI gives -3, and a URL that no activity handles gives
        // -4.
        assertEquals("-1", bridge.postMessage("{\"url\":\"\"}", "open_deeplink"));
        assertEquals("-3", bridge.postMessage("{\"url\":\"intent:#Intent;i.n=x;end\"}", "open_deeplink"));
        assertEquals("-4", bridge.postMessage("{\"url\":\"game://none\"}", "open_deeplink"));

        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.castle"));
        market.addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "com.store";
        store.activityInfo.name = "com.store.Main";
        shadowOf(host.getPackageManager()).addResolveInfoForIntent(market, store);
        // With a store activity resolving the market URL, the answer is 1 and the store is started
        // with that URI.
        assertEquals("1", bridge.postMessage("{\"url\":\"market://details?id=com.example.castle\"}", "open_deeplink"));
        assertEquals(Uri.parse("market://details?id=com.example.castle"), shadowOf(host.getApplication()).getNextStartedActivity().getData());

        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.castle";
        shadowOf(host.getPackageManager()).installPackage(installed);
        // Once the target package is installed, the answer becomes 0.
        assertEquals("0", bridge.postMessage("{\"url\":\"market://details?id=com.example.castle\"}", "open_deeplink"));
        host.getApplication().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.castle")));
        idle(0);
        List<String> reports = new ArrayList<>();
        // Each report is reduced to its first word, plus ":4" when it carries code 4, so the check
        // below can ask for a deeplink report with code 4 and an install report.
        ShadowLog.getLogsForTag("naga").forEach(l -> reports.add(l.msg.split(" ")[0] + (l.msg.contains("\"code\":4") ? ":4" : "")));
        assertTrue(reports.contains("deeplink:4") && reports.contains("install"));
        // The failed deeplink is reported with code -4 and its URL, whose slashes the JSON output
        // escapes.
        assertTrue(ShadowLog.getLogsForTag("naga").stream().anyMatch(l -> l.msg.startsWith("deeplink ")
                && l.msg.contains("\"code\":-4") && l.msg.contains("\"url\":\"game:\\/\\/none\"")));
    }

    @Test
    public void downloadCtaStartsTheAppDownload() throws Exception {
        // Setting interaction_type to 1 with a cta_url makes the CTA a download.
        HtmlRewardPage page = show(body(0).replace("\"interaction_type\":0", "\"interaction_type\":1,\"cta_url\":\"http://127.0.0.1:1/castle.apk\""), null);
        // The CTA click alone must register the download record under its URL and tell the host of
        // the click.
        shadowOf(page.htmlView).getWebViewClient().shouldOverrideUrlLoading(page.htmlView, "naga://clickcta?area=button");
        assertTrue(AppDownloadManager.getInstance(host).records.containsKey("http://127.0.0.1:1/castle.apk"));
        assertEquals("clicked", calls.get(calls.size() - 1));
    }

    @Test
    public void registryKeepsLoadedAdsAndPassesTheReward() throws Exception {
        List<String> heard = new ArrayList<>();
        // The callback gets the json, the handle and the error. The string joins them with spaces,
        // and split with limit 3 keeps any spaces inside the json intact.
        LandingLoadCallback loaded = (json, handle, error) -> heard.add(handle + " " + error + " " + json);
        RewardAdRegistry registry = RewardAdRegistry.instance;
        loader.loadRewardedVideoAds("req-7", null, body(0), registry.new RewardedVideoLoadListener(loaded));
        loader.loadRewardedVideoAds("req-8", null, "{\"ext\":{}}", registry.new RewardedVideoLoadListener(loaded));
        String[] first = heard.get(0).split(" ", 3);
        // On success the error is null, the json carries the request id, and the handle is the key
        // of the cached ad in the registry.
        assertEquals("null", first[1]);
        assertEquals("req-7", new JSONObject(first[2]).getString("req_id"));
        assertTrue(registry.adCache.get(Integer.parseInt(first[0])) instanceof NagaRewardedVideoAd);
        // A body with no ads gives handle -1, error 2 and "no ad".
        assertTrue(heard.get(1).startsWith("-1 2 no ad"));

        LandingRewardCallback rewarded = (ok, error) -> heard.add("reward " + ok + " " + error);
        RewardAdRegistry.RewardAdListener adListener = new RewardAdRegistry.RewardAdListener(rewarded);
        adListener.onAdRewarded(true, "coins", 50);
        adListener.onAdRewarded(false, "coins", 50);
        // A granted reward passes a null error, and a refused one passes "no reward".
        assertEquals(List.of("reward true null", "reward false no reward"), heard.subList(2, 4));
    }
}
