package com.velrovo.naga.plugin.ads.core.ui.express;

import android.content.Context;
import android.view.View;

import com.velrovo.naga.ads.DislikeInteractionCallback;
import com.velrovo.naga.plugin.ads.core.loader.AdLoader;
import com.velrovo.naga.plugin.ads.formats.web.base.AdStateListener;
import com.velrovo.naga.plugin.ads.formats.web.base.BaseAd;
import com.velrovo.naga.plugin.ads.report.ReportContext;

import org.json.JSONObject;

/**
 * An express ad: its creative rendered in a web view that the host places itself.
 */
public class ExpressAd extends BaseAd {
    /** Told when the user closes the ad. */
    public DislikeInteractionCallback dislikeCallback;
    /** Hears the ad's exposure and clicks; the host may put its own in. */
    public InteractionListener interactionListener = new InteractionListener(this);
    /** The colours the host gives the page, sent once it has loaded; none by default. */
    public JSONObject colorConfig;
    public AdController controller;

    public ExpressAd(ReportContext reportContext) {
        super(reportContext);
    }

    /**
     * Renders the ad; the listener hears once whether its page loaded.
     */
    public View render(Context context, AdLoader.RenderListener listener) {
        reportContext.listener = interactionListener;
        controller = new AdController(context, reportContext, interactionListener, colorConfig);
        controller.render(listener);
        return controller.webView;
    }

    public static class InteractionListener implements AdStateListener {
        public final ExpressAd owner;

        public InteractionListener(ExpressAd owner) {
            this.owner = owner;
        }

        @Override
        public void onExposed() {
        }

        @Override
        public void onClicked() {
        }
    }
}
