/*
 * Adds reward-page messages to the ExtendedJsBridge bridge. postMessage parses the page's JSON and
 * posts video toggling, reward verification and end-card handling to the UI thread through
 * UiHandler, reads or sets the player's mute flag directly, and passes other targets to the
 * superclass. The callback must be an HtmlRewardPage.RewardPageHolder.
 */
package com.velrovo.naga.plugin.ads.webbridge2;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.velrovo.naga.plugin.ads.common.UiHandler;
import com.velrovo.naga.plugin.ads.reward.ui.PlaceholderResetRunnable;
import com.velrovo.naga.plugin.ads.reward.ui.PlaybackToggleRunnable;
import com.velrovo.naga.plugin.ads.reward.ui.RewardNotifyTask;
import com.velrovo.naga.plugin.ads.reward.ui.HtmlRewardPage;
import com.velrovo.naga.plugin.ads.formats.web.page.handler.WebPageListener;
import com.velrovo.naga.plugin.ads.render.view.video.VideoPlayerView;

import org.json.JSONException;
import org.json.JSONObject;

public class RewardWebView extends ExtendedJsBridge {

    public BridgeMarker callback;

    public RewardWebView(Context applicationContext, PageWebView webView, WebPageListener listener, BridgeMarker callback) {
        super(applicationContext, webView, listener);

        this.callback = callback;

    }

    @Override
    @JavascriptInterface
    public String postMessage(String message, String target) {
        // A switch on a null String throws NullPointerException, so a null target returns early.
        if (target == null) {
            return null;
        }

        try {
            switch (target) {
                case "switch_video": {
                    JSONObject jsonObject = new JSONObject(message);
                    // optBoolean gives false for a missing or non-boolean key: {"switch":true}
                    // plays, {} gives false.
                    boolean play = jsonObject.optBoolean("switch");
                    // Methods annotated with JavascriptInterface run on a WebView background
                    // thread, so UI work is posted to the main thread.
                    UiHandler.post(new PlaybackToggleRunnable((HtmlRewardPage.RewardPageHolder) callback, play));
                    return null;
                }
                case "reward_verify": {
                    JSONObject jsonObject = new JSONObject(message);
                    boolean verify = jsonObject.optBoolean("verify");
                    UiHandler.post(new RewardNotifyTask((HtmlRewardPage.RewardPageHolder) callback, verify));
                    return null;
                }
                case "end_card_shown": {
                    UiHandler.post(new PlaceholderResetRunnable((HtmlRewardPage.RewardPageHolder) callback));
                    return null;
                }

                case "get_volume": {
                    VideoPlayerView player = ((HtmlRewardPage.RewardPageHolder) callback).page.videoContainer;
                    // Returns the player's mute flag as "true" or "false", and "false" when no
                    // player exists.
                    return player != null
                            ? String.valueOf(player.getPlayer().muted)
                            : String.valueOf(false);
                }
                case "set_volume": {
                    JSONObject jsonObject = new JSONObject(message);
                    // The volume key carries the mute flag: {"volume":true} mutes the player.
                    boolean muted = jsonObject.optBoolean("volume");

                    VideoPlayerView player = ((HtmlRewardPage.RewardPageHolder) callback).page.videoContainer;
                    if (player != null) {
                        player.getPlayer().setMute(muted);
                    }
                    return null;
                }
                default:
                    return super.postMessage(message, target);
            }
        } catch (JSONException ignored) {}
        return null;
    }
}
