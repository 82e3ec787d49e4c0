/*
 * Tests express ads from load to render. AD is a one-ad response whose %s slot adds extra adm
 * fields. render loads the ad, records every callback in calls, and keeps the AdWebView and its
 * shadow. The tests drive the page by calling the shadow's clients and the nagabridge object
 * directly, since Robolectric runs no real page.
 */
package com.velrovo.naga.plugin.ads.core.ui.express;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.FrameLayout;

import com.velrovo.naga.plugin.ads.core.loader.AdLoader;
import com.velrovo.naga.plugin.ads.webbridge2.AdWebView;
import com.velrovo.naga.plugin.ads.webbridge2.JsBridge;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ExpressAdTest {
    /**
     * %s sits right after clickthrough, so extra must be empty or begin with a comma, as the
     * download test's does.
     */
    private static final String AD = "{\"ads\":[{\"adm\":{\"html\":\"<div>ad</div>\",\"clickthrough\":\"https://shop.example/x\"%s}}]}";
    private final List<String> calls = new ArrayList<>();
    private Activity host;
    private AdWebView view;
    private ShadowWebView page;

    @Before
    public void setUp() {
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private ExpressAd render(String extra) {
        ExpressAd ad = new AdLoader(host).loadExpressAds("req-e", String.format(AD, extra)).get(0);
        ad.dislikeCallback = (position, value) -> calls.add("dislike " + position + " " + value);
        ad.interactionListener = new ExpressAd.InteractionListener(ad) {
            @Override
            public void onExposed() {
                calls.add("exposed");
            }

            @Override
            public void onClicked() {
                calls.add("clicked");
            }
        };
        // render returns at once, and "rendered" is added to calls only when the page reports
        // progress 100 or an error.
        view = (AdWebView) ad.render(host, success -> calls.add("rendered " + success));
        page = shadowOf(view);
        return ad;
    }

    @Test
    public void rendersExposesClicksAndDislikes() {
        render("");
        assertEquals("<div>ad</div>", page.getLastLoadData().data);
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, view.getSettings().getMixedContentMode());
        page.getWebChromeClient().onProgressChanged(view, 100);
        // A second progress of 100 shows the render callback fires only once.
        page.getWebChromeClient().onProgressChanged(view, 100);
        assertEquals(List.of("rendered true"), calls);
        // Robolectric's WebView has no size, so its pre-draw check can't see the page: tell it.
        ((AdController.WebEventListener) view.listener).owner.onWebVisible();

        // true means the ad handled the url instead of the view loading it; clickthrough starts
        // the adm clickthrough url from the host.
        assertTrue(page.getWebViewClient().shouldOverrideUrlLoading(view, "naga://clickthrough"));
        assertEquals(Uri.parse("https://shop.example/x"), shadowOf(host).getNextStartedActivity().getData());
        assertTrue(page.getWebViewClient().shouldOverrideUrlLoading(view, "mraid://close"));
        assertEquals(List.of("rendered true", "exposed", "clicked", "dislike -1 点击关闭"), calls);
    }

    @Test
    public void loadErrorRendersFalseOnce() {
        ExpressAd ad = render("");
        // An error before progress 100 makes the render fail, and the later 100 does not turn it
        // into a success. The code is recorded on the report context as text.
        page.getWebViewClient().onReceivedError(view, -2, "offline", "https://x");
        page.getWebChromeClient().onProgressChanged(view, 100);
        assertEquals(List.of("rendered false"), calls);
        assertTrue(ad.reportContext.events.stream().anyMatch(e -> e[0].equals("html_load_error") && e[1].equals("-2")));
    }

    @Test
    public void viewStateFollowsAttachAndDetach() {
        render("");
        JsBridge bridge = (JsBridge) page.getJavascriptInterface("nagabridge");
        // Before the view has a parent, the state is the string null.
        assertEquals("{\"state\": \"null\"}", bridge.postMessage(null, "get_view_state"));
        FrameLayout frame = new FrameLayout(host);
        host.setContentView(frame);
        frame.addView(view);
        assertEquals("{\"state\": \"attached\"}", bridge.postMessage(null, "get_view_state"));
        // The change reaches the page through the main looper, so idling it is needed before the
        // view_state_changed script appears.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.getLastEvaluatedJavascript().contains("view_state_changed"));
        ((ViewGroup) view.getParent()).removeView(view);
        // Detaching changes the reported state at once, with no idling needed.
        assertEquals("{\"state\": \"detached\"}", bridge.postMessage(null, "get_view_state"));
    }

    @Test
    public void webLoadedStartsDownloadProgressOnlyForDownloadAds() throws Exception {
        ExpressAd plain = render("");
        page.getWebViewClient().shouldOverrideUrlLoading(view, "naga://webloaded");
        // Without an interaction type, no download controller is made even after the page reports
        // it has loaded.
        assertNull(plain.controller.downloadController);

        ExpressAd download = new AdLoader(host).loadExpressAds("req-e", String.format(AD,
                ",\"interaction_type\":2,\"cta_url\":\"http://127.0.0.1:1/app.apk\"")).get(0);
        // Set before render, so the webloaded step can send it to the page as set_color_message.
        download.colorConfig = new JSONObject("{\"theme\":\"dark\"}");
        view = (AdWebView) download.render(host, success -> { });
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "naga://webloaded");
        assertNotNull(download.controller.downloadController);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(view).getLastEvaluatedJavascript().contains("set_color_message"));
    }
}
