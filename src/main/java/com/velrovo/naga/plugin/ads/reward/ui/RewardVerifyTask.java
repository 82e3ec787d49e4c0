/*
 * Checks a reward with the ad service and may then tell the app. It builds a GET url from the
 * "reward_verify_url" setting, adding the request id, piid, the notifier's reward name and amount,
 * and the click time. It then reads a JSON "verify" flag from a 200 answer. A missing setting, any
 * other status, or a network or parse error leaves the result false, and only a verify mode below
 * 1 forwards it through RewardNotifier.
 */
package com.velrovo.naga.plugin.ads.reward.ui;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.velrovo.naga.plugin.ads.AdsUtils;
import com.velrovo.naga.plugin.ads.config.ConfigManager;
import com.velrovo.naga.plugin.ads.report.ReportContext;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * Asks the ad service whether a reward holds, at the "reward_verify_url" setting. In verify
 * mode below 1 the app hears the answer; otherwise it has been told already.
 */
public class RewardVerifyTask implements Runnable {
    public static final String URL_SETTING = "reward_verify_url";

    public final RewardNotifier notifier;
    public final ReportContext reportContext;
    public final long clickTime;

    public RewardVerifyTask(RewardNotifier notifier, ReportContext reportContext, long clickTime) {
        this.notifier = notifier;
        this.reportContext = reportContext;
        this.clickTime = clickTime;
    }

    @Override
    public void run() {
        // Stays false unless a 200 answer says otherwise.
        boolean verified = false;
        String base = ConfigManager.getInstance().getConfig().getString(URL_SETTING);
        // With no url set, no request goes out, yet the mode check below still runs, so mode 0
        // reports onAdRewarded(false, name, amount).
        if (!TextUtils.isEmpty(base)) {
            HttpURLConnection connection = null;
            try {
                String url = Uri.parse(base).buildUpon()
                        .appendQueryParameter("req_id", reportContext.requestId)
                        .appendQueryParameter("piid", reportContext.adItem.piid)
                        .appendQueryParameter("reward_name", notifier.rewardName)
                        .appendQueryParameter("reward_amount", String.valueOf(notifier.rewardAmount))
                        .appendQueryParameter("ts", String.valueOf(clickTime))
                        .build().toString();
                connection = (HttpURLConnection) new URL(url).openConnection();
                // Ten seconds to connect and ten seconds of waiting on each read.
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    try (InputStream in = connection.getInputStream()) {
                        ByteArrayOutputStream body = new ByteArrayOutputStream();
                        byte[] buffer = new byte[1024];
                        int n;
                        // Collects the whole body in 1 KB pieces until read reports the end.
                        while ((n = in.read(buffer)) > 0) {
                            body.write(buffer, 0, n);
                        }
                        // optBoolean gives false when "verify" is missing or not convertible; a
                        // body that is not JSON throws into the catch.
                        verified = new JSONObject(body.toString(StandardCharsets.UTF_8.name())).optBoolean("verify");
                    }
                }
            } catch (Exception e) {
                Log.w(AdsUtils.TAG, "reward verification failed", e);
            } finally {
                if (connection != null) {
                    // Frees the connection whether or not the request worked.
                    connection.disconnect();
                }
            }
        }
        // At mode 1 or above, the result goes nowhere from this task.
        if (reportContext.adItem.content.rewardVerifyMode < 1) {
            notifier.notifyReward(verified, notifier.rewardName, notifier.rewardAmount);
        }
    }
}
