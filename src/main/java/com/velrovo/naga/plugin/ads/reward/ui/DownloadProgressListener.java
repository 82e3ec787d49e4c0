/*
 * Mirrors download state onto a ProgressButton. Active and paused callbacks turn received and
 * total bytes into a percentage through AdsUtils.percent, while finished, installed and failed
 * callbacks set a final label and call finishProgress. A grey rounded background is built lazily
 * on the first active or paused callback and shared by both, so the button gets it only once.
 * onInstalled also stores the launch URI on the host's CTA controller.
 */
package com.velrovo.naga.plugin.ads.reward.ui;

import android.graphics.drawable.GradientDrawable;

import com.velrovo.naga.plugin.ads.AdsUtils;
import com.velrovo.naga.plugin.ads.creative.reward.download.DownloadStatusListener;
import com.velrovo.naga.plugin.ads.reward.ui.widget.ProgressButton;

public class DownloadProgressListener extends DownloadStatusListener {

    public final RewardVideoView2 host;
    public final ProgressButton progressBar;
    /**
     * Null until the first active or paused callback; the null checks in both callbacks keep it
     * from being rebuilt on later progress updates.
     */
    public GradientDrawable background;

    public DownloadProgressListener(RewardVideoView2 host, ProgressButton progressBar) {
        this.host = host;
        this.progressBar = progressBar;
    }

    @Override
    public void onDownloadActive(long totalBytes, long receivedBytes, String uri) {

        progressBar.setProgress(
                AdsUtils.percent(
                        receivedBytes,
                        totalBytes));

        if (background == null) {
            background = new GradientDrawable();
            background.setCornerRadius(
                    AdsUtils.dpToPx(6.5f, host.context));
            background.setColor(
                    0xffe0e0e0);
            progressBar.setBackground(background);
        }
    }

    @Override
    public void onDownloadFinished(long totalBytes, String uri) {
        progressBar.setText(
                host.getResources()
                        .getString(
                                host.resources.string()
                                        .idOf(
                                                "__naga__creative_install_app")));
        progressBar.finishProgress();
    }

    @Override
    public void onInstalled(String packageName, String launchUri) {
        // ctaBarController is dereferenced without a null check, so this callback relies on the
        // host having set it.
        host.ctaBarController.launchUri = launchUri;
        progressBar.setText(
                host.getResources()
                        .getString(
                                host.resources.string()
                                        .idOf(
                                                "__naga__creative_open_app")));
        progressBar.finishProgress();
    }

    @Override
    public void onDownloadFailed(long totalBytes, long receivedBytes, String uri) {
        // On failure the label falls back to the creative's own button text rather than a string
        // resource.
        progressBar.setText(
                host.adItem.content.buttonText);
        progressBar.finishProgress();
    }

    @Override
    public void onDownloadPaused(long totalBytes, long receivedBytes, String uri) {

        // A pause keeps the bar at the percentage reached and switches the label to the
        // continue-download string.
        progressBar.setVisualProgress(
                AdsUtils.percent(
                        receivedBytes,
                        totalBytes));

        if (background == null) {

            background = new GradientDrawable();
            background.setCornerRadius(
                    AdsUtils.dpToPx(6.5f, host.context));
            background.setColor(
                    0xffe0e0e0);
            progressBar.setBackground(background);
        }

        progressBar.setText(
                host.getResources()
                        .getString(
                                host.resources.string()
                                        .idOf(
                                                "__naga__creative_continue_download")));
    }
}
