package com.velrovo.naga.plugin.ads.webbridge2;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.velrovo.naga.plugin.ads.common.UiHandler;
import com.velrovo.naga.plugin.ads.reward.ui.PlaceholderResetRunnable;
import com.velrovo.naga.plugin.ads.reward.ui.PlaybackToggleRunnable;
import com.velrovo.naga.plugin.ads.reward.ui.RewardNotifyTask;
import com.velrovo.naga.plugin.ads.reward.ui.RewardPageHolder;
import com.velrovo.naga.plugin.ads.core.ui.reward.model.RewardInfo;
import com.velrovo.naga.plugin.ads.core.ui.video.VideoController;
import com.velrovo.naga.plugin.ads.core.ui.video.player.VideoPlayer;

import org.json.JSONException;
import org.json.JSONObject;

public class RewardWebView extends ExtendedJsBridge {

    public BridgeMarker callback;

    public RewardWebView(Context applicationContext, PageWebView webView, RewardInfo rewardData, BridgeMarker callback) {
        super(applicationContext, webView, rewardData);

        this.callback = callback;

    }

    @Override
    @JavascriptInterface
    public String postMessage(String message, String target) {
        String log = "h5 reward postMessage message = " + message + " target = " + target;

        if (target == null) {
            return null;
        }

        try {
            switch (target) {
                case "switch_video": {
                    JSONObject jsonObject = new JSONObject(message);
                    boolean isPaused = jsonObject.optBoolean("switch");
                    UiHandler.post(new PlaybackToggleRunnable((RewardPageHolder.BridgeHandler) callback, isPaused));
                    return null;
                }
                case "reward_verify": {
                    JSONObject jsonObject = new JSONObject(message);
                    boolean verify = jsonObject.optBoolean("verify");
                    UiHandler.post(new RewardNotifyTask((RewardPageHolder.BridgeHandler) callback, verify));
                    return null;
                }
                case "end_card_shown": {
                    UiHandler.post(new PlaceholderResetRunnable((RewardPageHolder.BridgeHandler) callback));
                    return null;
                }

                case "get_volume": {
                    VideoController player = ((RewardPageHolder.BridgeHandler) callback).owner.videoController;
                    return player != null
                            ? String.valueOf(((VideoPlayer) player.getPlayer()).muted)
                            : String.valueOf(false);
                }
                case "set_volume": {
                    JSONObject jsonObject = new JSONObject(message);
                    boolean muted = jsonObject.optBoolean("volume");

                    VideoController player = ((RewardPageHolder.BridgeHandler) callback).owner.videoController;
                    if (player != null) {
                        ((VideoPlayer) player.getPlayer()).setVolume(muted);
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
