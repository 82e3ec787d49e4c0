/*
 * Chooses the content view for an ad's screen, fills it with the ad, and passes it, wrapped, to
 * the screen's callback. If that fails, it reports a load error and forwards it instead. In the
 * interstitial case the callback is the screen itself, and load checks its runtime type to choose
 * the view. setData may throw AdException, which is sent to EventReporter with code 100 and the
 * exception's type.
 */
package com.velrovo.naga.plugin.ads.formats.loader;

import android.app.Activity;
import android.text.TextUtils;

import com.velrovo.naga.plugin.ads.formats.web.base.AdContainerView;
import com.velrovo.naga.plugin.ads.formats.web.base.AdContentView;
import com.velrovo.naga.plugin.ads.interstitial.HtmlInterstitialView;
import com.velrovo.naga.plugin.ads.interstitial.InterstitialView;
import com.velrovo.naga.plugin.ads.model.bean.AdMedia;
import com.velrovo.naga.plugin.ads.report.AdException;
import com.velrovo.naga.plugin.ads.report.EventReporter;
import com.velrovo.naga.plugin.ads.report.ReportContext;
import com.velrovo.naga.plugin.ads.report.ReportEventType;
import com.velrovo.naga.plugin.ads.reward.ui.HtmlRewardPage;
import com.velrovo.naga.plugin.ads.reward.ui.RewardVideoView2;

/**
 * Builds the view of an ad for its screen.
 */
public class AdViewLoader {
    public interface Callback {
        @SuppressWarnings("rawtypes")
        void attachView(AdContainerView adContainerView);

        void onLoadError(ReportEventType errorType);
    }

    public final Callback callback;

    public AdViewLoader(Callback callback) {
        this.callback = callback;
    }

    /**
     * An HTML end card that does not advance: an advancing one (type 0 or 1) is the native page's.
     */
    private static boolean hasHtmlEndCard(AdMedia media) {
        // This needs html or a url, plus a type other than 0 and 1. For example, type 2 with html
        // qualifies, while type 1 with html, or any type without either source, gets the native
        // reward view.
        return (!TextUtils.isEmpty(media.endCardHtml) || !TextUtils.isEmpty(media.endCardUrl))
                && media.endCardType != 0 && media.endCardType != 1;
    }

    public void load(Activity activity, ReportContext reportContext) {
        AdContentView view;
        // Interstitial screens always get the HTML interstitial view, whatever the ad's end card.
        if (callback instanceof InterstitialView) {
            view = new HtmlInterstitialView(activity);
        } else if (hasHtmlEndCard(reportContext.adItem.content)) {
            view = new HtmlRewardPage(activity);
        } else {
            view = new RewardVideoView2(activity);
        }
        view.reportContext = reportContext;
        // The view's callback is whichever listener the report context holds at load time. A
        // listener set on the context later does not reach this field.
        view.callback = reportContext.listener;
        try {
            view.setData(reportContext.adItem);
        } catch (Exception e) {
            if (!(e instanceof AdException)) {
                // Other exceptions are rethrown unchanged; only AdException becomes a load error.
                throw (RuntimeException) e;
            }
            EventReporter.getInstance().report(100, ((AdException) e).type, reportContext);
            callback.onLoadError(((AdException) e).type);
            // No view is attached on error, so each load gives the callback either onLoadError or
            // attachView, never both.
            return;
        }
        callback.attachView(new AdContainerView<>(view));
    }
}
