/*
 * Runs a rewarded video's call-to-action button. bind starts an endless pulse, and cancel stops
 * it. For a download ad, the constructor fetches the app's download task and bindWithProgress lets
 * a listener follow it. startDownload toggles that task or, once launchUri is set after install,
 * opens the app instead.
 */
package com.velrovo.naga.plugin.ads.reward.ui.download;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import com.velrovo.naga.plugin.ads.AdsUtils;
import com.velrovo.naga.plugin.ads.creative.reward.download.DownloadStatusListener;
import com.velrovo.naga.plugin.ads.download.DownloadTask;
import com.velrovo.naga.plugin.ads.model.bean.AdItem;
import com.velrovo.naga.plugin.ads.model.bean.AdMedia;
import com.velrovo.naga.plugin.ads.report.ReportContext;
import com.velrovo.naga.plugin.ads.reward.ui.widget.ProgressButton;

/**
 * The call-to-action button of a rewarded video: draws the eye with a pulse, and for a download
 * ad downloads the app (a tap starts or pauses it) and opens it once installed.
 */
public class CtaController {
    public final Context context;
    public final ReportContext reportContext;
    public final AdItem adItem;
    /** The downloaded app's launch uri, once it is installed. */
    public String launchUri;
    public ProgressButton button;
    /**
     * Null for any ad that is not a download ad, and then startDownload and bindWithProgress do
     * nothing with it.
     */
    public DownloadTask task;

    public CtaController(Context context, ReportContext reportContext, AdItem adItem) {
        this.context = context;
        this.reportContext = reportContext;
        this.adItem = adItem;
        AdMedia media = adItem.content;
        // Same download test as the click handlers: type 1 to 3 and a non-empty download url.
        if (media.interactionType >= 1 && media.interactionType <= 3 && !TextUtils.isEmpty(media.downloadUrl)) {
            task = AdsUtils.getDownloadManager(adItem.settings, context).getTask(media.downloadUrl, media.appPkgName);
        }
    }

    public void bind(ProgressButton button) {
        this.button = button;
        // Grows to 106 percent around the button's center.
        ScaleAnimation pulse = new ScaleAnimation(1f, 1.06f, 1f, 1.06f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        pulse.setDuration(600);
        // Each half takes 600 ms and then reverses, so one grow-and-shrink cycle lasts 1.2 s and
        // repeats until cancel.
        pulse.setRepeatMode(Animation.REVERSE);
        pulse.setRepeatCount(Animation.INFINITE);
        button.startAnimation(pulse);
    }

    public void bindWithProgress(ProgressButton button, DownloadStatusListener listener) {
        bind(button);
        if (task != null) {
            task.addListener(listener);
        }
    }

    public void startDownload(ProgressButton button) {
        if (launchUri != null) {
            try {
                // A launch uri that fails to parse or launch is dropped without falling back to
                // the download.
                AdsUtils.launchIntent(context, Intent.parseUri(launchUri, Intent.URI_INTENT_SCHEME));
            } catch (Exception ignored) {
            }
        } else if (task != null) {
            task.toggle();
        }
    }

    public void cancel() {
        // Null before bind.
        if (button != null) {
            button.clearAnimation();
        }
    }
}
