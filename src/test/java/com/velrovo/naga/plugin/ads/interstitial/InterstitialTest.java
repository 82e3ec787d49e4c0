/*
 * Drives interstitial ads from load to close. The loader parses a JSON body with the given html
 * substituted in. show makes the ad start an activity from the host; the test takes that intent
 * and launches a ProxyActivity, whose delegate is the interstitial screen under test. Listener
 * callbacks are recorded in order, and report events are read from the "naga" log tag, which setUp
 * clears.
 */
package com.velrovo.naga.plugin.ads.interstitial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;

import com.velrovo.naga.ads.InterstitialAd;
import com.velrovo.naga.plugin.ads.core.loader.AdLoader;
import com.velrovo.naga.plugini.ProxyActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InterstitialTest {
    /**
     * The html goes into the JSON without escaping, so it must contain no double quote; the
     * clickthrough here is the target that the banner click must open.
     */
    private static final String AD = "{\"ads\":[{\"property\":{\"etime\":60},\"adm\":{\"html\":\"%s\","
            + "\"clickthrough\":\"https://shop.example/sale\"}}]}";
    private final List<String> calls = new ArrayList<>();
    private final InterstitialAd.AdListener listener = new InterstitialAd.AdListener() {
        public void onAdExposed() {
            calls.add("exposed");
        }

        public void onAdClicked() {
            calls.add("clicked");
        }

        public void onAdDismiss() {
            calls.add("dismiss");
        }
    };
    private Activity host;

    @Before
    public void setUp() {
        host = Robolectric.buildActivity(Activity.class).setup().get();
        ShadowLog.clear();
    }

    private InterstitialAd load(String html) {
        InterstitialAd ad = new AdLoader(host).loadInterstitialAds("req-1", String.format(AD, html)).get(0);
        ad.setAdListener(listener);
        return ad;
    }

    /**
     * setup takes the proxy through create, start and resume, so by the time it returns the
     * delegate has already either built its view or closed.
     */
    private ActivityController<ProxyActivity> show(InterstitialAd ad) {
        ad.show(host);
        Intent intent = shadowOf(host).getNextStartedActivity();
        return Robolectric.buildActivity(ProxyActivity.class, intent).setup();
    }

    private static InterstitialActivity delegate(ActivityController<ProxyActivity> proxy) {
        return (InterstitialActivity) proxy.get().delegate;
    }

    @Test
    public void showExposeClickAndClose() {
        ActivityController<ProxyActivity> proxy = show(load("<b>sale</b>"));
        HtmlInterstitialView view = (HtmlInterstitialView) delegate(proxy).webContainer;
        WebViewClient client = shadowOf(view.htmlWebView).getWebViewClient();
        // The html must be loaded as data with a base URL, with mixed content never allowed.
        assertEquals("<b>sale</b>", shadowOf(view.htmlWebView).getLastLoadDataWithBaseURL().data);
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, view.htmlWebView.getSettings().getMixedContentMode());

        client.onPageFinished(view.htmlWebView, "about:blank");
        // Robolectric's WebView has no size, so its pre-draw check can't see the page: tell it.
        view.htmlWebView.listener.onPageVisible();
        assertEquals(List.of("exposed"), calls);

        assertTrue(client.shouldOverrideUrlLoading(view.htmlWebView, "naga://clickthrough?area=banner"));
        assertEquals(Uri.parse("https://shop.example/sale"), shadowOf(proxy.get()).getNextStartedActivity().getData());
        assertTrue(client.shouldOverrideUrlLoading(view.htmlWebView, "naga://clickcta"));
        assertTrue(ShadowLog.getLogsForTag("naga").stream().anyMatch(l -> l.msg.startsWith("click ") && l.msg.contains("banner")));

        assertTrue(client.shouldOverrideUrlLoading(view.htmlWebView, "mraid://close"));
        assertEquals(List.of("exposed", "clicked", "clicked", "dismiss"), calls);
        assertTrue(proxy.get().isFinishing());
    }

    @Test
    public void emptyHtmlDismissesAndReports() {
        // Empty html fails at startup: the listener gets only a dismiss, and an event_100 report
        // names the html data error.
        ActivityController<ProxyActivity> proxy = show(load(""));
        assertEquals(List.of("dismiss"), calls);
        assertTrue(proxy.get().isFinishing());
        assertTrue(ShadowLog.getLogsForTag("naga").stream().anyMatch(l -> l.msg.startsWith("event_100 ")
                && l.msg.contains("interstitial html data error")));
    }

    @Test
    public void startWithoutContextIsReportedAndFinishes() {
        // With no pending interstitial, the intent is built directly with PluginX, so the screen
        // starts with nothing to show and must report and close.
        InterstitialActivity.pendingInterstitial = null;
        ActivityController<ProxyActivity> proxy = Robolectric.buildActivity(ProxyActivity.class,
                com.velrovo.naga.plugini.PluginX.getFullscreenActivityIntent(host, InterstitialActivity.class.getName(), "1")).setup();
        assertTrue(proxy.get().isFinishing());
        assertTrue(ShadowLog.getLogsForTag("naga").stream().anyMatch(l -> l.msg.startsWith("event_100 ")
                && l.msg.contains("start interstitial error")));

        // A context with no ad item fails the same way, and the host's listener hears the dismiss.
        InterstitialAdImpl ad = (InterstitialAdImpl) load("<b>sale</b>");
        ad.reportContext.adItem = null;
        assertTrue(show(ad).get().isFinishing());
        assertEquals(List.of("dismiss"), calls);
    }

    @Test
    public void backIsSwallowedUntilClosingIsAllowed() {
        ActivityController<ProxyActivity> proxy = show(load("<b>sale</b>"));
        // Before the page has rendered, back is consumed without closing and without any callback.
        assertTrue(proxy.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(proxy.get().isFinishing());
        assertTrue(calls.isEmpty());

        // A successful render fires the exposure, but back stays swallowed while closing is not
        // allowed.
        delegate(proxy).webContainer.onRenderSuccess();
        delegate(proxy).setCloseable(false);
        assertTrue(proxy.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(proxy.get().isFinishing());

        // Once closing is allowed, back dismisses and finishes, which gives exposed then dismiss.
        delegate(proxy).setCloseable(true);
        proxy.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(List.of("exposed", "dismiss"), calls);
        assertTrue(proxy.get().isFinishing());
    }

    @Test
    public void showDelayTakesTheModalWindowAndSecondShowDoesNothing() {
        InterstitialAdImpl ad = (InterstitialAdImpl) load("<b>sale</b>");
        // A non-zero showDelay selects the modal screen variant and the modal flag on the intent.
        ad.reportContext.adItem.property.showDelay = 2;
        ActivityController<ProxyActivity> proxy = show(ad);
        assertTrue(delegate(proxy) instanceof InterstitialModalActivity);
        assertTrue(proxy.get().getIntent().getBooleanExtra(com.velrovo.naga.plugini.PluginX.EXTRA_MODAL, false));
        // The container sits two parents above the web container; a pre-draw pass on it must
        // remove the loading view.
        InterstitialContainerView container = (InterstitialContainerView) delegate(proxy).webContainer.getParent().getParent();
        container.getViewTreeObserver().dispatchOnPreDraw();
        assertTrue(InterstitialContainerView.isLoadingRemoved(container));

        // A second show of the same ad must start no activity.
        ad.show(host);
        assertNull(shadowOf(host).getNextStartedActivity());
    }
}
