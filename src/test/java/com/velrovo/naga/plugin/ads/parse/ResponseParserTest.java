/*
 * Checks how a JSON ad response becomes AdResponse, AdItem and AdMedia: the mapping of fields,
 * defaults for absent keys, null versus empty lists, and malformed entries that are dropped while
 * later ads keep their positions. It also checks how per-ad settings fall back to the global
 * ConfigManager config. That config is a singleton, so it is reset after every test.
 */
package com.velrovo.naga.plugin.ads.parse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.util.Log;

import com.velrovo.naga.plugin.ads.config.ConfigManager;
import com.velrovo.naga.plugin.ads.config.RemoteConfig;
import com.velrovo.naga.plugin.ads.model.bean.AdItem;
import com.velrovo.naga.plugin.ads.model.bean.AdMedia;
import com.velrovo.naga.plugin.ads.model.bean.AdResponse;
import com.velrovo.naga.plugin.ads.report.ReportContext;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ResponseParserTest {

    /**
     * Each call uses a fresh ReportContext, so nothing reported by one parse carries into another.
     */
    private static AdResponse parse(String body) {
        return new ResponseParser(new ReportContext()).parseResponse(body);
    }

    @After
    public void resetGlobalConfig() {
        // Clearing the singleton config stops a config set by one test from changing the defaults
        // seen by the next.
        ConfigManager.getInstance().setConfig(null);
    }

    @Test
    public void parsesAdsAndSkipsTheBrokenOne() {
        // The ads array holds a full ad, the bare number 5 and a minimal object, so the parser has
        // to skip a non-object entry and keep going.
        String body = "{\"ext\":{\"dnt\":[\"a\",\"b\"]},\"ads\":["
                + "{\"format\":3,\"piid\":\"p1\",\"property\":{\"etime\":60,\"autoplay\":1},"
                + "\"adm\":{\"html\":\"<b>hi</b>\",\"title\":\"Game\",\"desc\":\"Play\",\"cta\":\"Install\","
                + "\"cta_url\":\"http://x/app.apk\",\"clickthrough\":\"http://x/land\",\"interaction_type\":2,"
                + "\"reward_ack\":1,\"reward_item\":\"coins\",\"reward_amount\":5,\"reward_html\":\"<p>end</p>\","
                + "\"deeplink\":{\"uri\":\"app://open\",\"market_bundle\":[\"m\"]},"
                + "\"video\":{\"src\":\"http://x/v.mp4\",\"firstFrame\":\"http://x/c.jpg\",\"skipoffset\":5},"
                + "\"reward_toast_notice\":{\"msg_content\":\"hello\"},"
                + "\"reward_toast_bar\":{\"bar_type\":2,\"aspect_ratio\":0.5}}},"
                + "5,"
                + "{\"format\":1}]}";
        ShadowLog.clear();

        AdResponse response = parse(body);

        assertEquals(List.of("a", "b"), response.ext.dnt);
        // Only the two object entries become ads; the number is dropped.
        assertEquals(2, response.ads.size());
        AdItem first = response.ads.get(0);
        // Positions start at 1 and follow the index in the array, not the index in the result
        // list.
        assertEquals(1, first.position);
        assertEquals(3, first.format);
        assertEquals("p1", first.piid);
        // An absent price is NaN rather than 0, so a missing price can be told from a free one.
        assertTrue(Double.isNaN(first.price));
        // Every ad shares the response's ext object by reference rather than a copy.
        assertTrue(first.ext == response.ext);
        assertEquals(1, first.property.autoplay);
        assertEquals(-1, first.property.width);
        AdMedia media = first.content;
        assertEquals("<b>hi</b>", media.html);
        assertEquals("Game", media.title);
        assertEquals("Play", media.description);
        assertEquals("Install", media.buttonText);
        assertEquals("http://x/app.apk", media.downloadUrl);
        assertEquals("http://x/land", media.landingUrl);
        assertEquals(2, media.interactionType);
        assertEquals(1, media.rewardVerifyMode);
        assertEquals("coins", media.rewardName);
        assertEquals(5, media.rewardAmount);
        assertEquals("<p>end</p>", media.endCardHtml);
        assertEquals("app://open", media.deeplink.uri);
        assertEquals(List.of("m"), media.deeplink.marketBundle);
        assertEquals("http://x/v.mp4", media.video.src);
        assertEquals("http://x/c.jpg", media.video.firstFrame);
        assertEquals(5, media.skipTime);
        assertEquals("hello", media.toastConfig.content);
        // With no source in the notice, the source falls back to a fixed default text and the
        // delay to 5 seconds.
        assertEquals("新消息", media.toastConfig.source);
        assertEquals(5, media.toastConfig.delaySeconds);
        assertEquals(2, media.barConfig.style);
        assertEquals(0.5f, media.barConfig.widthRatio, 0.0001f);
        assertEquals(-1, media.rewardSetting.seconds);
        // The broken second ad still counts for the position of the third.
        assertEquals(3, response.ads.get(1).position);
        assertNull(response.ads.get(1).content);
        // The skipped entry is reported as event_102 with its array position, 2.
        assertTrue(ShadowLog.getLogsForTag("naga").stream().anyMatch(l -> l.msg.startsWith("event_102 ")
                && l.msg.contains("\"position\":2")));
    }

    @Test
    public void malformedBodyIsThrownToTheCaller() {
        try {
            // A truncated body reaches the caller as a JSONException instead of an empty response.
            parse("{\"ads\":[");
            fail();
        } catch (Exception e) {
            assertTrue(e instanceof JSONException);
        }
    }

    @Test
    public void listsAreNullWhenAbsentAndEmptyWhenEmpty() {
        AdMedia media = parse("{\"ads\":[{\"adm\":{\"images\":[],\"clickurl\":[\"c\"],"
                + "\"deferred_deeplink\":{\"uri\":\"u\"},\"deeplink\":{\"uri\":\"d\"}}}]}").ads.get(0).content;
        // An empty array gives an empty list, while an absent key gives null, so callers must
        // check for both.
        assertEquals(0, media.images.size());
        assertEquals(List.of("c"), media.clickUrls);
        assertNull(media.beaconUrls);
        assertNull(media.clickthroughResources);
        // The deferred deeplink always has its lists; the plain deeplink leaves them null.
        assertEquals(0, media.deferredDeeplink.tracking.size());
        // Both deeplink kinds get a 1000 window default when the key is absent.
        assertEquals(1000, media.deferredDeeplink.leaveDetectWindow);
        assertNull(media.deeplink.tracking);
        assertEquals(1000, media.deeplink.leaveFireWindow);
    }

    @Test
    public void defaultsApplyWhenKeysAreAbsent() {
        // Empty video and property objects are present, so each field below shows its own default
        // and not a missing parent.
        AdItem ad = parse("{\"ads\":[{\"adm\":{\"video\":{}},\"property\":{}}]}").ads.get(0);
        AdMedia media = ad.content;
        assertEquals(2, media.orientation);
        assertEquals(1.0f, media.closeScale, 0f);
        assertEquals(-1, media.endCardType);
        assertEquals("", media.appPkgName);
        assertTrue(Float.isNaN(media.rating));
        assertEquals(0, media.skipTime);
        assertEquals(2, ad.property.autoplay);
        assertEquals(-1, ad.property.etime);
        // An ad with no adm has null content, and a response with no ext has null ext.
        assertNull(parse("{\"ads\":[{}]}").ads.get(0).content);
        assertNull(parse("{\"ads\":[{}]}").ext);
    }

    @Test
    public void styleWinsOverInterstitialStyleWheneverPresent() {
        // A present style key always wins, even when it is not a number ("x" gives 0);
        // interstitial_style is used only when style is absent.
        assertEquals(4, parse("{\"ads\":[{\"property\":{\"style\":4,\"interstitial_style\":7}}]}").ads.get(0).property.style);
        assertEquals(0, parse("{\"ads\":[{\"property\":{\"style\":\"x\",\"interstitial_style\":7}}]}").ads.get(0).property.style);
        assertEquals(7, parse("{\"ads\":[{\"property\":{\"interstitial_style\":7}}]}").ads.get(0).property.style);
    }

    @Test
    public void negativeNoticeDelayIsResetButZeroKept() {
        // A negative notice_delay is reset to 2, while 0 is kept as it is.
        assertEquals(2, parse("{\"ads\":[{\"adm\":{\"reward_toast_notice\":{\"notice_delay\":-3}}}]}")
                .ads.get(0).content.toastConfig.noticeDelay);
        assertEquals(0, parse("{\"ads\":[{\"adm\":{\"reward_toast_notice\":{\"notice_delay\":0}}}]}")
                .ads.get(0).content.toastConfig.noticeDelay);
    }

    @Test
    public void clickthroughResourceEntriesWithoutUrlOrKeyAreDropped() {
        // The first ad keeps k1 and k4, and drops k2 (no url) and k3 (empty url). A non-object
        // entry fails the whole second ad, while an empty-object entry only leaves the third ad
        // with an empty list.
        AdResponse response = parse("{\"ads\":[{\"adm\":{\"clickthrough_resource\":["
                + "{\"url\":\"http://x/a.png\",\"key\":\"k1\"},{\"key\":\"k2\"},{\"url\":\"\",\"key\":\"k3\"},"
                + "{\"url\":\"http://x/b\",\"key\":\"k4\",\"mime\":\"text/html\"}]}},"
                + "{\"adm\":{\"clickthrough_resource\":[\"notAnObject\"]}},{\"adm\":{\"clickthrough_resource\":[{}]}}]}");
        assertEquals(2, response.ads.size());
        assertEquals(2, response.ads.get(0).content.clickthroughResources.size());
        // With no mime given, k1's ".png" URL gives "image/png"; k4's explicit mime is kept.
        assertEquals("image/png", response.ads.get(0).content.clickthroughResources.get(0).mime);
        assertEquals("text/html", response.ads.get(0).content.clickthroughResources.get(1).mime);
        assertEquals(0, response.ads.get(1).content.clickthroughResources.size());
        // The surviving third ad keeps position 3 even though it is second in the list.
        assertEquals(3, response.ads.get(1).position);
    }

    @Test
    public void settingsFallBackToTheGlobalConfig() throws Exception {
        // The global config sets video_bar_appear_time to 3000 and installer_agent to 2.
        ConfigManager.getInstance().setConfig(new RemoteConfig(new JSONObject("{\"video_bar_appear_time\":3000,\"installer_agent\":2}")));
        AdItem ad = parse("{\"ads\":[{\"config\":{\"video_bar_appear_time\":0}}]}").ads.get(0);
        // The ad's own 0 overrides the global 3000, installer_agent falls back to the global 2,
        // and a key set in neither place reads as 0.
        assertEquals(0, ad.settings.getInt("video_bar_appear_time"));
        assertEquals(2, ad.settings.getInt("installer_agent"));
        assertEquals(0L, ad.settings.getLong("attribution_time_window"));
        // An ad with no config block sees the global value directly.
        assertEquals(3000, parse("{\"ads\":[{}]}").ads.get(0).settings.getInt("video_bar_appear_time"));
    }
}
