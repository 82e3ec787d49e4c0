/*
 * Runs the rewarded native video screen under Robolectric, one scenario per test. Each test fills
 * the AD template and loads it through AdLoader, whose loaded callback calls show on the host. The
 * helper then builds the ProxyActivity from the host's next started intent and takes the
 * RewardVideoView2 from the RewardVideoActivity delegate. The ad listener writes every callback
 * into calls, so tests can check both which callbacks fired and their order. Time moves only when
 * the main looper is idled, so countdown, bar, toast and end card steps are checked at exact
 * millisecond points.
 */
package com.velrovo.naga.plugin.ads.reward.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.velrovo.naga.ads.NagaAdLoader;
import com.velrovo.naga.ads.OpenExpectInfo;
import com.velrovo.naga.ads.RewardedVideoAd;
import com.velrovo.naga.plugin.ads.core.loader.AdLoader;
import com.velrovo.naga.plugin.ads.reward.RewardInfo;
import com.velrovo.naga.plugin.ads.reward.ui.video.toast.RewardBarView;
import com.velrovo.naga.plugini.ProxyActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NativeRewardTest {
    /**
     * The same string is registered with ShadowMediaPlayer in setUp and placed in the template's
     * video src, so the two must match or the player gets no media info.
     */
    private static final String VIDEO = "https://cdn.example/native.mp4";
    /**
     * The format arguments are autoplay, video_bar_appear_time and extra adm fields, in that
     * order; extra is inserted right after the video object, so a non-empty value must start with
     * a comma. The skipoffset of 3 is why the countdown starts at 3.
     */
    private static final String AD = "{\"ads\":[{\"property\":{\"autoplay\":%d},\"config\":{\"video_bar_appear_time\":%d},"
            + "\"adm\":{\"title\":\"Farm\",\"cta\":\"Play\",\"clickthrough\":\"https://farm.example\",\"reward_ack\":2,"
            + "\"reward_item\":\"金币\",\"reward_amount\":10,\"video\":{\"src\":\"" + VIDEO + "\",\"skipoffset\":3}%s}}]}";
    /**
     * Callback names in the order they fired. The list is never cleared, so a test that calls show
     * twice collects callbacks from both screens.
     */
    private final List<String> calls = new ArrayList<>();
    private Activity host;
    /**
     * Reassigned by every show call, so it always refers to the latest reward screen.
     */
    private ProxyActivity screen;

    @Before
    public void setUp() {
        // The media info gives the video a 6000 ms duration and a 10 ms preparation delay; the
        // idle(20) calls in the tests step past that delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(VIDEO), new ShadowMediaPlayer.MediaInfo(6000, 10));
        host = Robolectric.buildActivity(Activity.class).setup().get();
        // Clears log lines from activity setup, so tests that read the "naga" tag see only their
        // own messages.
        ShadowLog.clear();
    }

    /**
     * The whole load, listener attachment and show happen inside loadRewardedVideoAds before the
     * activity is built below. The started intent only exists if onRewardedVideoAdLoaded reached
     * ad.show.
     */
    private RewardVideoView2 show(int autoplay, int barAppearMs, String extra, RewardInfo reward) {
        new AdLoader(host).loadRewardedVideoAds("req-n", reward, String.format(AD, autoplay, barAppearMs, extra),
                new NagaAdLoader.RewardedVideoAdListener() {
                    public void onError(int code, String message) {
                    }

                    public void onRewardedVideoAdCached() {
                    }

                    public void onRewardedVideoAdLoaded(RewardedVideoAd ad) {
                        ad.setAdListener(new RewardedVideoAd.AdListener() {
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
                                calls.add("dismiss");
                            }

                            public void onAdClicked() {
                                calls.add("clicked");
                            }

                            public void onAdRewarded(boolean verified, String name, int amount) {
                                calls.add("rewarded " + verified + " " + amount + name);
                            }
                        });
                        ad.show(host);
                    }
                });
        // getNextStartedActivity removes the intent from the host's queue, so each show call
        // consumes exactly the intent its own ad started.
        screen = Robolectric.buildActivity(ProxyActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        return (RewardVideoView2) ((RewardVideoActivity) screen.delegate).videoView;
    }

    /**
     * Shortcut used by most tests: autoplay 2, bottom bar at 0 ms, and a reward of 10 of the named
     * item.
     */
    private RewardVideoView2 show(String extra) {
        RewardInfo reward = new RewardInfo();
        reward.rewardAmount = 10;
        reward.rewardName = "金币";
        return show(2, 0, extra, reward);
    }

    /**
     * idleFor moves the paused main looper clock forward and runs every task that falls due;
     * idle(0) runs only the tasks already due.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Joins the close state, the countdown text and the description as "state
     * countdown|description", with an empty string for any hidden view. For example "2 3|…" means
     * state 2 with 3 seconds showing.
     */
    private static String closeArea(RewardVideoView2 view) {
        return view.closeState + " " + (view.countTimeText.getVisibility() == View.VISIBLE ? view.countTimeText.getText() : "")
                + "|" + (view.closeDescText.getVisibility() == View.VISIBLE ? view.closeDescText.getText() : "");
    }

    @Test
    public void playsToTheEndRewardsAndDismisses() {
        RewardVideoView2 view = show("");
        idle(20);
        assertEquals("2 3|秒后可获得10金币", closeArea(view));
        assertEquals(View.VISIBLE, view.bottomBar.getVisibility());
        idle(1000);
        assertEquals("2 2|秒后可获得10金币", closeArea(view));
        // At 3020 ms the 3 second skip offset has passed, so the countdown is hidden, the state
        // becomes 1 and the description changes to the granted text.
        idle(2000);
        assertEquals("1 |已获得10金币", closeArea(view));
        // Runs callbacks posted during the switch to the granted state before the reward callback
        // is checked.
        idle(0);
        assertEquals(List.of("exposed", "rewarded true 10金币"), calls);

        // This brings the clock past the 6000 ms video, so playback completes and the end card
        // replaces the bottom bar.
        idle(3500);
        assertTrue(view.endCardShown);
        assertEquals(View.VISIBLE, view.endCardContainer.getVisibility());
        assertEquals(View.GONE, view.bottomBar.getVisibility());
        assertEquals(View.VISIBLE, view.rightCloseImage.getVisibility());
        // On the end card the back key is consumed and closes the screen, firing complete and then
        // dismiss.
        assertTrue(screen.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null));
        assertEquals(List.of("exposed", "rewarded true 10金币", "complete", "dismiss"), calls);
        assertTrue(screen.isFinishing());
        // Closing through the back key on the end card writes no log line starting with "close ".
        assertTrue(ShadowLog.getLogsForTag("naga").stream().noneMatch(l -> l.msg.startsWith("close ")));
    }

    @Test
    public void requestRewardSecondsRunTheRewardTimer() {
        RewardInfo reward = new RewardInfo();
        reward.rewardAmount = 10;
        reward.rewardName = "金币";
        // A seconds value on the request's reward drives the reward timer, which ends in state 3
        // instead of the skip-offset path's state 1.
        reward.seconds = 3;
        RewardVideoView2 view = show(2, 0, "", reward);
        idle(20);
        assertEquals("2 3|秒后可获得10金币", closeArea(view));
        idle(3000);
        assertEquals("3 |已获得10金币", closeArea(view));
        idle(0);
        assertEquals(List.of("exposed", "rewarded true 10金币"), calls);
    }

    @Test
    public void countdownFollowsSkipTimeRewardTimerAndRewardName() {
        RewardVideoView2 view = show("");
        // Setting lastShownSecond to Integer.MAX_VALUE before each direct updateCountdown call
        // makes the view redraw instead of keeping its last text.
        view.closeState = -1;
        view.lastShownSecond = Integer.MAX_VALUE;
        // With skipTime -1 the countdown shows the remaining video time, 6 of 6000 ms, with no
        // description.
        view.adItem.content.skipTime = -1;
        view.updateCountdown(0, 6000);
        assertEquals("0 6|", closeArea(view));

        view.lastShownSecond = Integer.MAX_VALUE;
        // With skipTime 0 and a 2 second reward timer the state goes from 2 to 6 once 2000 ms have
        // played, and the countdown keeps showing remaining video time.
        view.adItem.content.skipTime = 0;
        view.adItem.content.rewardSetting.seconds = 2;
        view.rewardCountdown = 2;
        view.updateCountdown(0, 6000);
        assertEquals("2 6|秒后可获得10金币", closeArea(view));
        view.updateCountdown(1000, 6000);
        view.updateCountdown(2000, 6000);
        assertEquals("6 4|秒后可获得10金币", closeArea(view));
        // At 2500 ms the shown text stays "6 4".
        view.updateCountdown(2500, 6000);
        assertEquals("6 4|秒后可获得10金币", closeArea(view));

        view.lastShownSecond = Integer.MAX_VALUE;
        // Without rewardText the description becomes the close-countdown text, and after one
        // second the state is 4 with the left close image shown.
        view.rewardText = null;
        view.rewardCountdown = 1;
        view.updateCountdown(0, 6000);
        assertEquals("2 1|秒后可关闭", closeArea(view));
        view.updateCountdown(1000, 6000);
        assertEquals("4 |", closeArea(view));
        assertEquals(View.VISIBLE, view.leftCloseImage.getVisibility());
    }

    @Test
    public void closeDialogClosesToTheEndCardOrContinues() {
        RewardVideoView2 view = show("");
        idle(20);
        // Forces the closable state so the left close image responds; clicking it pauses the video
        // and opens a RewardCloseDialog.
        view.updateCloseState(4, "", "");
        view.leftCloseImage.performClick();
        assertFalse(view.videoContainer.getPlayer().isPlaying());
        RewardCloseDialog dialog = (RewardCloseDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The buttons are reached by position in the dialog's first content child: index 3 resumes
        // playback and index 1 closes to the end card.
        ViewGroup buttons = (ViewGroup) dialog.findViewById(android.R.id.content);
        ViewGroup layout = (ViewGroup) buttons.getChildAt(0);
        layout.getChildAt(3).performClick();
        assertTrue(view.videoContainer.getPlayer().isPlaying());
        assertFalse(view.endCardShown);

        view.leftCloseImage.performClick();
        layout.getChildAt(1).performClick();
        assertTrue(view.endCardShown);
        idle(0);
        // Closing early through the dialog still grants the reward, but with verified false.
        assertEquals("rewarded false 10金币", calls.get(calls.size() - 1));
        List<String> actions = new ArrayList<>();
        ShadowLog.getLogsForTag("naga").forEach(l -> {
            if (l.msg.startsWith("event_113 ")) {
                // Keeps only the action value from each event_113 log line, giving one entry per
                // dialog show and per button choice.
                actions.add(l.msg.replaceAll(".*\"action\":\"(\\w+)\".*", "$1"));
            }
        });
        assertEquals(List.of("show", "continue_play", "show", "close_ad"), actions);
    }

    @Test
    public void volumeIconsMuteAndFollowAutoplay() {
        // Autoplay 1 with no request reward: the player starts muted, and each volume icon toggles
        // mute and the icon that is shown.
        RewardVideoView2 view = show(1, 0, "", null);
        idle(20);
        assertEquals(View.VISIBLE, view.closeVolumeImage.getVisibility());
        assertTrue(view.videoContainer.getPlayer().muted);
        view.closeVolumeImage.performClick();
        assertFalse(view.videoContainer.getPlayer().muted);
        assertEquals(View.VISIBLE, view.openVolumeImage.getVisibility());
        view.openVolumeImage.performClick();
        assertTrue(view.videoContainer.getPlayer().muted);
        assertEquals(View.GONE, view.openVolumeImage.getVisibility());
    }

    @Test
    public void bottomBarAppearsByItsTime() {
        // A bar appear time of -1 keeps the bottom bar hidden past 3 seconds. The first screen is
        // finished before the second show so the two screens do not overlap.
        RewardVideoView2 never = show(2, -1, "", null);
        idle(3020);
        assertEquals(View.GONE, never.bottomBar.getVisibility());
        screen.finish();

        // With 2000 ms the bar is still hidden at 1020 ms and visible at 2020 ms.
        RewardVideoView2 later = show(2, 2000, "", null);
        idle(20);
        idle(1000);
        assertEquals(View.GONE, later.bottomBar.getVisibility());
        idle(1000);
        assertEquals(View.VISIBLE, later.bottomBar.getVisibility());
    }

    @Test
    public void toastAndRewardBarComeAndGoByTheirTicks() {
        // The toast is configured to appear at 1 with duration 1 and the bar at 0 with duration 2.
        // The test checks that the toast view does not exist before the first second and that both
        // are gone by 3020 ms.
        RewardVideoView2 view = show(",\"reward_toast_notice\":{\"appear_time\":1,\"duration\":1,\"msg_content\":\"好友邀请\"},"
                + "\"reward_toast_bar\":{\"appear_time\":0,\"duration\":2,\"bar_type\":0}");
        idle(20);
        assertNull(view.noticeToast);
        RewardBarView bar = view.barPresenter.barView;
        assertEquals(View.VISIBLE, bar.getVisibility());
        idle(1000);
        assertEquals(View.VISIBLE, view.noticeToast.getVisibility());
        idle(1000);
        assertEquals(View.VISIBLE, view.noticeToast.getVisibility());
        assertEquals(View.VISIBLE, bar.getVisibility());
        idle(1000);
        assertEquals(View.GONE, view.noticeToast.getVisibility());
        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void advancingHtmlEndCardLoadsInlineAndSlidesIn() {
        // The HTML end card is loaded into its web view during show, before any playback. With
        // advance type 0 it moves into the landing container once endCardState becomes 1.
        RewardVideoView2 view = show(",\"reward_html\":\"<p>end</p>\",\"reward_end_card_advance_type\":0,"
                + "\"reward_end_card_advance_delay\":4");
        assertEquals("<p>end</p>", shadowOf(view.endCardView.pageWebView).getLastLoadDataWithBaseURL().data);
        assertEquals(0, view.endCardState);
        idle(2020);
        assertEquals(1, view.endCardState);
        assertTrue(view.endCardLandingContainer.getChildAt(0) == view.endCardView);
    }

    @Test
    public void landingSlidesInAndFollowsTheHostLifecycle() {
        // With advance type 1 no landing web controller exists at first. It is created on
        // slide-in, loads the clickthrough URL and gets the delegate's onPause; endCardState
        // reaches 2 after the next 4000 ms.
        RewardVideoView2 view = show(",\"reward_end_card_advance_type\":1,\"reward_end_card_advance_delay\":4");
        idle(20);
        assertNull(view.landingWebController);
        idle(2000);
        assertEquals(1, view.endCardState);
        assertEquals("https://farm.example", shadowOf(view.landingWebController).getLastLoadedUrl());
        assertTrue(view.endCardLandingContainer.getChildAt(0) == view.landingWebController);
        ((RewardVideoActivity) screen.delegate).onPause();
        assertTrue(shadowOf(view.landingWebController).wasOnPauseCalled());
        idle(4000);
        assertEquals(2, view.endCardState);
    }
}
