package com.velrovo.naga.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebViewClient;

import com.velrovo.naga.ads.InterstitialAd;
import com.velrovo.naga.ads.NagaAdLoader;
import com.velrovo.naga.ads.OpenExpectInfo;
import com.velrovo.naga.ads.RewardedVideoAd;
import com.velrovo.naga.plugin.ads.core.loader.AdLoader;
import com.velrovo.naga.plugin.ads.core.ui.express.AdController;
import com.velrovo.naga.plugin.ads.core.ui.express.ExpressAd;
import com.velrovo.naga.plugin.ads.interstitial.HtmlInterstitialView;
import com.velrovo.naga.plugin.ads.interstitial.InterstitialActivity;
import com.velrovo.naga.plugin.ads.reward.ui.HtmlRewardPage;
import com.velrovo.naga.plugin.ads.reward.ui.RewardVideoActivity;
import com.velrovo.naga.plugin.ads.reward.ui.RewardVideoView2;
import com.velrovo.naga.plugin.ads.webbridge2.AdWebView;
import com.velrovo.naga.plugin.ads.webbridge2.RewardWebView;
import com.velrovo.naga.plugini.ProxyActivity;
import com.velrovo.naga.service.AdService;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

/**
 * Plays the host app: loads the ads of the ad service stand-in's responses (stubs/ad-service)
 * through the plug-in's start, shows them and prints what the host's listeners hear.
 * Run it with the command in the README.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {
    /**
     * Moves the main looper's clock on by ms and runs every task due by then. Playback, timers and
     * posted UI work advance only when this is called.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Pops the next activity the host started and builds it through full setup. The plugin_class
     * extra names the plug-in screen that the proxy delegates to.
     */
    private static ProxyActivity open(Activity host) {
        Intent intent = shadowOf(host).getNextStartedActivity();
        System.out.println("host: plug-in opens " + intent.getStringExtra("plugin_class"));
        return Robolectric.buildActivity(ProxyActivity.class, intent).setup().get();
    }

    /**
     * Shared by both rewarded sections. It shows the ad on the host as soon as the ad loads, which
     * is why each loadRewardedVideoAds call is followed directly by open.
     */
    private static NagaAdLoader.RewardedVideoAdListener rewardedListener(Activity host) {
        return new NagaAdLoader.RewardedVideoAdListener() {
            public void onError(int code, String message) {
                System.out.println("host: load error " + code + " " + message);
            }

            public void onRewardedVideoAdCached() {
            }

            public void onRewardedVideoAdLoaded(RewardedVideoAd ad) {
                System.out.println("host: rewarded video loaded");
                ad.setAdListener(new RewardedVideoAd.AdListener() {
                    public void onAdExposed() {
                        System.out.println("host: onAdExposed");
                    }

                    public void onVideoComplete() {
                        System.out.println("host: onVideoComplete");
                    }

                    public void onVideoError() {
                        System.out.println("host: onVideoError");
                    }

                    public void onAdDismiss(OpenExpectInfo info) {
                        // info can be null, so the package name is printed only when one came.
                        System.out.println("host: onAdDismiss " + (info == null ? null : info.packageName));
                    }

                    public void onAdClicked() {
                        System.out.println("host: onAdClicked");
                    }

                    public void onAdRewarded(boolean verified, String name, int amount) {
                        System.out.println("host: onAdRewarded verified=" + verified + " " + amount + " " + name);
                    }
                });
                ad.show(host);
            }
        };
    }

    @Test
    public void run() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AdService service = new AdService();
        AdLoader loader = new AdLoader(host);
        // Reward verification goes to the service's own url, so the Claim tap below reaches it.
        loader.setSettings(new JSONObject().put("reward_verify_url", service.verifyUrl()));

        System.out.println("== interstitial ==");
        InterstitialAd interstitial = loader.loadInterstitialAds("req-interstitial", service.respond("interstitial.json", "req-interstitial")).get(0);
        interstitial.setAdListener(new InterstitialAd.AdListener() {
            public void onAdExposed() {
                System.out.println("host: onAdExposed");
            }

            public void onAdClicked() {
                System.out.println("host: onAdClicked");
            }

            public void onAdDismiss() {
                System.out.println("host: onAdDismiss");
            }
        });
        interstitial.show(host);
        ProxyActivity screen = open(host);
        HtmlInterstitialView view = (HtmlInterstitialView) ((InterstitialActivity) screen.delegate).webContainer;
        WebViewClient page = shadowOf(view.htmlWebView).getWebViewClient();
        // No real page loads under Robolectric, so the test calls the finish and visible callbacks
        // itself before any tap.
        page.onPageFinished(view.htmlWebView, "about:blank");
        view.htmlWebView.listener.onPageVisible();
        System.out.println("page: taps the banner");
        page.shouldOverrideUrlLoading(view.htmlWebView, "naga://clickthrough?area=banner");
        System.out.println("host: browser opened " + shadowOf(screen).getNextStartedActivity().getData());
        System.out.println("page: taps close");
        page.shouldOverrideUrlLoading(view.htmlWebView, "mraid://close");
        System.out.println("host: interstitial screen finished = " + screen.isFinishing());

        System.out.println("== rewarded video ==");
        // ShadowMediaPlayer plays only sources registered here: a 3000 ms video that takes 10 ms
        // to prepare, so idle(20) is enough for playback to have started.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("https://cdn.example/castle.mp4"),
                new ShadowMediaPlayer.MediaInfo(3000, 10));
        loader.loadRewardedVideoAds("req-reward", null, service.respond("reward.json", "req-reward"), rewardedListener(host));
        screen = open(host);
        HtmlRewardPage reward = (HtmlRewardPage) ((RewardVideoActivity) screen.delegate).videoView;
        idle(20);
        System.out.println("video: playing " + reward.videoContainer.getPlayer().isPlaying());
        idle(1000);
        System.out.println("page hears: " + shadowOf(reward.htmlView).getLastEvaluatedJavascript());
        System.out.println("page: taps Claim");
        ((RewardWebView) shadowOf(reward.htmlView).getJavascriptInterface("nagabridge")).postMessage("{\"verify\":true}", "reward_verify");
        // The verify call goes to a real HTTP server off the main thread. Sleeping 10 ms and
        // idling, 100 times, gives its answer about a second to be posted back and run.
        for (int i = 0; i < 100; i++) {
            Thread.sleep(10);
            idle(0);
        }
        // A further 2500 ms lets any delayed UI that follows the reply run before the page's last
        // script is read.
        idle(2500);
        System.out.println("page hears: " + shadowOf(reward.htmlView).getLastEvaluatedJavascript());
        System.out.println("page: taps close");
        shadowOf(reward.htmlView).getWebViewClient().shouldOverrideUrlLoading(reward.htmlView, "mraid://close");
        System.out.println("host: rewarded screen finished = " + screen.isFinishing());

        System.out.println("== native rewarded video ==");
        // A 4000 ms video, so the loop below can watch the close area count down across its whole
        // length.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("https://cdn.example/farm.mp4"),
                new ShadowMediaPlayer.MediaInfo(4000, 10));
        loader.loadRewardedVideoAds("req-native", null, service.respond("reward_native.json", "req-native"),
                rewardedListener(host));
        screen = open(host);
        RewardVideoView2 farm = (RewardVideoView2) ((RewardVideoActivity) screen.delegate).videoView;
        // The first pass idles 20 ms for preparation and each later pass 1000 ms, so the checks
        // land near 0, 1, 2 and 3 seconds of play.
        for (int second = 0; second < 4; second++) {
            idle(second == 0 ? 20 : 1000);
            System.out.println("video: close area shows [" + farm.countTimeText.getText() + "] [" + farm.closeDescText.getText()
                    + "], notice toast " + (farm.noticeToast != null && farm.noticeToast.getVisibility() == View.VISIBLE));
        }
        // One more second takes playback past its 4000 ms length before endCardShown is read.
        idle(1000);
        System.out.println("video: ended, end card shown = " + farm.endCardShown);
        System.out.println("user: taps close");
        // performClick runs the close layout's click listener just as a tap would.
        farm.rightCloseLayout.performClick();
        System.out.println("host: native rewarded screen finished = " + screen.isFinishing());

        System.out.println("== express ad ==");
        ExpressAd express = loader.loadExpressAds("req-express", service.respond("express.json", "req-express")).get(0);
        express.dislikeCallback = (position, value) -> System.out.println("host: dislike " + position + " " + value);
        express.interactionListener = new ExpressAd.InteractionListener(express) {
            @Override
            public void onExposed() {
                System.out.println("host: express onExposed");
            }

            @Override
            public void onClicked() {
                System.out.println("host: express onClicked");
            }
        };
        // render returns the view at once, and its callback prints only after the page reports
        // progress 100 below.
        AdWebView card = (AdWebView) express.render(host, success -> System.out.println("host: rendered " + success));
        host.setContentView(card);
        // Progress 100 completes the render. The visible call is made by hand because
        // Robolectric's view has no size, so the pre-draw check cannot see the page.
        shadowOf(card).getWebChromeClient().onProgressChanged(card, 100);
        ((AdController.WebEventListener) card.listener).owner.onWebVisible();
        System.out.println("page: taps the card");
        shadowOf(card).getWebViewClient().shouldOverrideUrlLoading(card, "naga://clickthrough");
        System.out.println("host: browser opened " + shadowOf(host).getNextStartedActivity().getData());
        System.out.println("page: taps x");
        shadowOf(card).getWebViewClient().shouldOverrideUrlLoading(card, "mraid://close");
        service.stop();
    }
}
