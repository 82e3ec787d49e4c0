/*
 * Drives the download bar's app download from the ad's advance url and package name, using the
 * task the download manager returns for the ad's settings. It registers itself on the task at
 * construction and stays registered until release. Each status becomes text on the bar's call to
 * action: a percentage while active, continue when paused, install when finished, and the button's
 * own text on failure.
 */
package com.velrovo.naga.plugin.ads.reward.ui.download;

import android.content.Context;

import com.velrovo.naga.plugin.ads.AdsUtils;
import com.velrovo.naga.plugin.ads.creative.reward.download.DownloadStatusListener;
import com.velrovo.naga.plugin.ads.download.DownloadTask;
import com.velrovo.naga.plugin.ads.report.ReportContext;
import com.velrovo.naga.plugin.ads.reward.ui.widget.DownloadBarView;
import com.velrovo.naga.plugini.PluginX;

/**
 * The app download of the download bar, from the ad's advance url; its state shows on the
 * bar's call to action.
 */
public class AdvanceController extends DownloadStatusListener {
    public final DownloadBarView barView;
    public final DownloadTask task;

    public AdvanceController(Context context, DownloadBarView barView, ReportContext reportContext) {
        this.barView = barView;
        task = AdsUtils.getDownloadManager(reportContext.adItem.settings, context)
                .getTask(reportContext.adItem.content.advanceUrl, reportContext.adItem.content.appPkgName);
        // Listening starts here, so release must be called to stop updates reaching the bar.
        task.addListener(this);
    }

    public void startDownload() {
        task.toggle();
    }

    public void release() {
        task.removeListener(this);
    }

    @Override
    public void onDownloadActive(long totalBytes, long currentBytes, String packageName) {
        // Shown as a number with a percent sign, for example "42%".
        barView.ctaButton.textView.setText(AdsUtils.percent(currentBytes, totalBytes) + "%");
    }

    @Override
    public void onDownloadPaused(long totalBytes, long currentBytes, String packageName) {
        barView.ctaButton.textView.setText(label("__naga__creative_continue_download"));
    }

    @Override
    public void onDownloadFailed(long totalBytes, long currentBytes, String packageName) {
        // Failure puts back the button's own text.
        barView.ctaButton.textView.setText(barView.ctaButton.text);
    }

    @Override
    public void onDownloadFinished(long totalBytes, String packageName) {
        barView.ctaButton.textView.setText(label("__naga__creative_install_app"));
    }

    private String label(String name) {
        // The plugin's resource table gives the id by name, and the bar's resources turn it into
        // text.
        return barView.getResources().getString(PluginX.getResource().string().idOf(name));
    }
}
