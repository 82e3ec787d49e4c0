package com.velrovo.naga.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebViewClient;

import com.velrovo.naga.ads.InterstitialAd;
import com.velrovo.naga.plugin.ads.core.loader.AdLoader;
import com.velrovo.naga.plugin.ads.interstitial.HtmlInterstitialView;
import com.velrovo.naga.plugin.ads.interstitial.InterstitialActivity;
import com.velrovo.naga.plugini.ProxyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Plays the host app: loads the ads of the ad service stand-in's responses (stubs/ad-service)
 * through the plug-in's start, shows them and prints what the host's listeners hear.
 * Run it with the command in the README.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {
    private static String response(String name) throws Exception {
        return new String(Files.readAllBytes(Paths.get("stubs/ad-service", name)), StandardCharsets.UTF_8);
    }

    private static ProxyActivity open(Activity host) {
        Intent intent = shadowOf(host).getNextStartedActivity();
        System.out.println("host: plug-in opens " + intent.getStringExtra("plugin_class"));
        return Robolectric.buildActivity(ProxyActivity.class, intent).setup().get();
    }

    @Test
    public void run() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AdLoader loader = new AdLoader(host);

        System.out.println("== interstitial ==");
        InterstitialAd interstitial = loader.loadInterstitialAds("req-interstitial", response("interstitial.json")).get(0);
        interstitial.setAdListener(new InterstitialAd.AdListener() {
            public void onAdExposed() {
                System.out.println("host: onAdExposed");
            }

            public void onAdClicked() {
                System.out.println("host: onAdClicked");
            }

            public void onAdDismiss() {
                System.out.println("host: onAdDismiss");
            }
        });
        interstitial.show(host);
        ProxyActivity screen = open(host);
        HtmlInterstitialView view = (HtmlInterstitialView) ((InterstitialActivity) screen.delegate).webContainer;
        WebViewClient page = shadowOf(view.htmlWebView).getWebViewClient();
        page.onPageFinished(view.htmlWebView, "about:blank");
        view.htmlWebView.listener.onPageVisible();
        System.out.println("page: taps the banner");
        page.shouldOverrideUrlLoading(view.htmlWebView, "naga://clickthrough?area=banner");
        System.out.println("host: browser opened " + shadowOf(screen).getNextStartedActivity().getData());
        System.out.println("page: taps close");
        page.shouldOverrideUrlLoading(view.htmlWebView, "mraid://close");
        System.out.println("host: interstitial screen finished = " + screen.isFinishing());
    }
}
