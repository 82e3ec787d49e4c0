/*
 * Base for the ad views that the loader builds. Subclasses call setData to keep the ad,
 * onRenderSuccess once the ad is displayed, and the click methods on user taps. Reports go through
 * AdsUtils.report with the standard track params. Exposure and clicks also reach the listener the
 * report context holds at call time, not the callback field.
 */
package com.velrovo.naga.plugin.ads.formats.web.base;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.widget.FrameLayout;

import com.velrovo.naga.plugin.ads.AdsUtils;
import com.velrovo.naga.plugin.ads.data.track.TrackParams;
import com.velrovo.naga.plugin.ads.formats.web.callback.AdInteractionListener;
import com.velrovo.naga.plugin.ads.model.bean.AdItem;
import com.velrovo.naga.plugin.ads.report.ReportContext;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The view of one ad: its data, and its exposure and clicks.
 */
public abstract class AdContentView extends FrameLayout {
    public Context context;
    public AdItem adItem;
    public ReportContext reportContext;
    public AdStateListener callback;
    public boolean destroyed;
    /**
     * Guards onRenderSuccess so the impression is reported at most once per view, even if
     * rendering is signalled again.
     */
    public boolean rendered;
    /** Where the last click touched the view. */
    public List<Integer> clickPoints;

    public AdContentView(Context context) {
        super(context);
        this.context = context;
    }

    public void setData(AdItem item) {
        this.adItem = item;
    }

    public void release() {
        destroyed = true;
    }

    /**
     * The ad is on screen: reported once, and its listener told.
     */
    public void onRenderSuccess() {
        if (rendered) {
            return;
        }
        rendered = true;
        // The render time is recorded before the impression report, so its t_render entry appears
        // in that report and in every later one.
        reportContext.recordEvent("render", String.valueOf(SystemClock.elapsedRealtime()));
        AdsUtils.report("impression", new JSONObject(TrackParams.build(reportContext, null)).toString());
        AdStateListener listener = reportContext.listener;
        if (listener != null) {
            listener.onExposed();
            // Screens that can be closed are allowed to close only after the ad has been exposed.
            if (listener instanceof AdInteractionListener) {
                ((AdInteractionListener) listener).setCloseable(true);
            }
        }
    }

    public void reportClick(String area) {
        report("click", area);
        if (reportContext.listener != null) {
            reportContext.listener.onClicked();
        }
    }

    /**
     * A secondary click is reported with its area but does not reach the listener's onClicked.
     */
    public void reportSecondaryClick(String area) {
        report("secondary_click", area);
    }

    /**
     * Reports the click and opens its url: a web page, a deeplink or an app market link.
     */
    public void openClickUrl(String url, String area) {
        reportClick(area);
        Intent intent = AdsUtils.parseDeepLink(url);
        // When the url cannot be parsed nothing is launched, though the click has already been
        // reported and passed on.
        if (intent != null) {
            AdsUtils.launchIntent(context, intent);
        }
    }

    private void report(String key, String area) {
        Map<String, Object> params = TrackParams.build(reportContext, null);
        params.put("area", area);
        // The points of the last click go in as a JSON array. This class never clears them, so a
        // later click sends the same points unless a subclass resets them.
        if (clickPoints != null) {
            params.put("points", new JSONArray(clickPoints));
        }
        AdsUtils.report(key, new JSONObject(params).toString());
    }
}
