/*
 * Converts one ad's JSON text into an AdItem, filling it from top-level values, an optional
 * property object, an optional adm object with many nested sections, and a per-ad config combined
 * with the global one. The AdExt given to the constructor is put by reference on every AdItem this
 * instance returns, so all ads parsed by one parser share it. Missing scalar keys fall back to the
 * org.json opt defaults (0, empty string, NaN for doubles) or to defaults written inline, while
 * missing arrays and objects leave the matching field unset. Nested deeplink objects go to
 * DeeplinkParser, and any JSONException not caught locally propagates out of parseAd and aborts
 * that whole ad.
 */
package com.velrovo.naga.plugin.ads.parse;

import android.os.SystemClock;
import android.text.TextUtils;

import com.velrovo.naga.plugin.ads.icons.MimeUtils;
import com.velrovo.naga.plugin.ads.config.AdConfig;
import com.velrovo.naga.plugin.ads.config.ConfigManager;
import com.velrovo.naga.plugin.ads.model.bean.AdExt;
import com.velrovo.naga.plugin.ads.model.bean.AdItem;
import com.velrovo.naga.plugin.ads.model.bean.AdMedia;
import com.velrovo.naga.plugin.ads.model.bean.AdProperty;
import com.velrovo.naga.plugin.ads.model.bean.ClickthroughResource;
import com.velrovo.naga.plugin.ads.model.bean.DeferredDeeplink;
import com.velrovo.naga.plugin.ads.model.bean.RewardToastBar;
import com.velrovo.naga.plugin.ads.model.bean.RewardToastNotice;
import com.velrovo.naga.plugin.ads.model.bean.VideoInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdParser {
    /**
     * Set by the constructor and assigned by reference to every AdItem this parser returns.
     */
    public AdExt ext;

    /**
     * Throws JSONException when adString is not a JSON object or when a strict getter (getString,
     * getJSONObject) fails; no partial AdItem is returned in that case.
     */
    public AdItem parseAd(String adString) throws JSONException {
        AdItem ad = new AdItem();
        ad.ext = ext;
        ad.json = adString;
        JSONObject adObject = new JSONObject(adString);

        ad.format = adObject.optInt("format");
        // optDouble yields NaN when price is missing or not numeric, so a missing price does not
        // read as 0.
        ad.price = adObject.optDouble("price");
        ad.piid = adObject.optString("piid");
        ad.reportInfo = adObject.optString("report_info");

        JSONObject propertyObject = adObject.optJSONObject("property");
        if (propertyObject != null) {
            AdProperty adProperty = new AdProperty();
            // -1 marks an absent etime, width or height, while autoplay falls back to 2.
            adProperty.etime = propertyObject.optInt("etime", -1);
            adProperty.width = propertyObject.optInt("width", -1);
            adProperty.height = propertyObject.optInt("height", -1);
            adProperty.autoplay = propertyObject.optInt("autoplay", 2);
            // has is true even for a present but non-numeric style; optInt then gives 0 and
            // interstitial_style is not consulted. With neither key the style is 0.
            if (propertyObject.has("style")) {
                adProperty.style = propertyObject.optInt("style");
            } else {
                adProperty.style = propertyObject.optInt("interstitial_style");
            }
            ad.property = adProperty;

            // Expiry is on the elapsedRealtime clock in ms: etime 1800 adds 1800 * 1000 =
            // 1,800,000 ms, while the default etime of -1 puts expiry 1000 ms before parse time.
            // The product is computed in int and then widened to long.
            ad.expireTime = SystemClock.elapsedRealtime() + ad.property.etime * 1000;
        }

        // All creative data sits under adm; without it ad.content is never assigned, but settings
        // below are still built.
        JSONObject object = adObject.optJSONObject("adm");
        if (object != null) {
            AdMedia adMedia = new AdMedia();
            adMedia.mediaType = object.optInt("mediatype");
            adMedia.ids = object.optString("ids");
            adMedia.html = object.optString("html");
            adMedia.endCardUrl = object.optString("reward_base_url");
            adMedia.endCardHtml = object.optString("reward_html");
            adMedia.rewardEndCardExtra = object.optString("reward_end_card_extra");
            // Several fields do not match their keys: reward_end_card_advance_delay lands in
            // landingShowSeconds and reward_ack in rewardVerifyMode.
            adMedia.landingShowSeconds = object.optInt("reward_end_card_advance_delay");
            adMedia.endCardType = object.optInt("reward_end_card_advance_type", -1);
            adMedia.rewardVerifyMode = object.optInt("reward_ack");
            adMedia.rewardName = object.optString("reward_item");
            adMedia.rewardAmount = object.optInt("reward_amount");
            adMedia.rewardType = object.optInt("reward_type");
            adMedia.rewardExtra = object.optString("reward_extra");
            adMedia.source = object.optString("source");
            adMedia.title = object.optString("title");
            adMedia.description = object.optString("desc");
            adMedia.iconUrl = object.optString("icon");
            // A missing rating becomes Float.NaN after the cast, not 0.
            adMedia.rating = (float) object.optDouble("rating");
            adMedia.installCount = object.optString("installed_num");
            adMedia.buttonText = object.optString("cta");
            adMedia.ctaType = object.optInt("cta_type");
            adMedia.ctaStyle = object.optInt("cta_style");
            adMedia.downloadUrl = object.optString("cta_url");
            adMedia.rewardBar = object.optInt("reward_bar");
            adMedia.image = object.optString("image");
            adMedia.showCloseWaitTime = object.optLong("show_close_wait_time");
            // The landing URL comes from clickthrough, whereas cta_url was stored as downloadUrl.
            adMedia.landingUrl = object.optString("clickthrough");
            adMedia.clickthroughExtraData = object.optString("clickthrough_extra_data");
            adMedia.landingPageStyle = object.optInt("landing_page_style");
            adMedia.clickthroughAntidote = object.optString("clickthrough_antidote");
            adMedia.interactionType = object.optInt("interaction_type");
            // orientation falls back to 2 and reward_close_magnification to 1.0; the other ints
            // read here fall back to 0.
            adMedia.orientation = object.optInt("orientation", 2);
            adMedia.clickOnImage = object.optInt("reward_bar_click_area", 0);
            adMedia.closeScale = (float) object.optDouble("reward_close_magnification", 1.0);
            adMedia.clickthroughType = object.optInt("clickthrough_type", 0);
            adMedia.playClickType = object.optInt("play_click_type", 0);
            adMedia.showEndcard = object.optInt("show_endcard", 0);
            adMedia.appPkgName = object.optString("app_pkg_name", "");
            adMedia.appPkgLabel = object.optString("app_pkg_label", "");

            // Every key is copied in the order keys() yields it, and LinkedHashMap keeps that
            // order. Values stay as the raw org.json objects, so nested objects, arrays and
            // JSONObject.NULL are kept unconverted.
            JSONObject mediaOpenDataObject = object.optJSONObject("media_open_data");
            if (mediaOpenDataObject != null) {
                LinkedHashMap<String, Object> mediaOpenData = new LinkedHashMap<>();
                for (Iterator<String> it = mediaOpenDataObject.keys(); it.hasNext(); ) {
                    String key = it.next();
                    Object value = mediaOpenDataObject.opt(key);
                    mediaOpenData.put(key, value);
                }
                adMedia.mediaOpenData = mediaOpenData;
            }

            // All URL lists below follow one rule: a missing array leaves the field untouched, an
            // empty array yields an empty list, and a failing getString on an element throws out
            // of parseAd.
            JSONArray imagesArray = object.optJSONArray("images");
            if (imagesArray != null) {
                ArrayList<String> images = new ArrayList<>();
                for (int i = 0; i < imagesArray.length(); i++) {
                    String img = imagesArray.getString(i);
                    images.add(img);
                }
                adMedia.images = images;
            }

            JSONArray dopArray = object.optJSONArray("dopurl");
            if (dopArray != null) {
                ArrayList<String> dopurl = new ArrayList<>();
                for (int i = 0; i < dopArray.length(); i++) {
                    String url = dopArray.getString(i);
                    dopurl.add(url);
                }
                adMedia.dopUrls = dopurl;
            }

            JSONArray beaconArray = object.optJSONArray("beaconurl");
            if (beaconArray != null) {
                ArrayList<String> beaconurl = new ArrayList<>();
                for (int i = 0; i < beaconArray.length(); i++) {
                    String url = beaconArray.getString(i);
                    beaconurl.add(url);
                }
                adMedia.beaconUrls = beaconurl;
            }

            JSONArray clickArray = object.optJSONArray("clickurl");
            if (clickArray != null) {
                ArrayList<String> clickurl = new ArrayList<>();
                for (int i = 0; i < clickArray.length(); i++) {
                    String url = clickArray.getString(i);
                    clickurl.add(url);
                }
                adMedia.clickUrls = clickurl;
            }

            JSONArray downstartArray = object.optJSONArray("downstart_url");
            if (downstartArray != null) {
                ArrayList<String> downstartUrl = new ArrayList<>();
                for (int i = 0; i < downstartArray.length(); i++) {
                    String url = downstartArray.getString(i);
                    downstartUrl.add(url);
                }
                adMedia.downstartUrls = downstartUrl;
            }

            JSONArray downsuccArray = object.optJSONArray("downsucc_url");
            if (downsuccArray != null) {
                ArrayList<String> downsuccUrl = new ArrayList<>();
                for (int i = 0; i < downsuccArray.length(); i++) {
                    String url = downsuccArray.getString(i);
                    downsuccUrl.add(url);
                }
                adMedia.downsuccUrls = downsuccUrl;
            }

            JSONArray installsArray = object.optJSONArray("installstart_url");
            if (installsArray != null) {
                ArrayList<String> installstartUrl = new ArrayList<>();
                for (int i = 0; i < installsArray.length(); i++) {
                    String url = installsArray.getString(i);
                    installstartUrl.add(url);
                }
                adMedia.installstartUrls = installstartUrl;
            }

            JSONArray installsuccArray = object.optJSONArray("installsucc_url");
            if (installsuccArray != null) {
                ArrayList<String> installsuccUrl = new ArrayList<>();
                for (int i = 0; i < installsuccArray.length(); i++) {
                    String url = installsuccArray.getString(i);
                    installsuccUrl.add(url);
                }
                adMedia.installsuccUrls = installsuccUrl;
            }

            // The nested object is turned back into text and parsed again by a new DeeplinkParser;
            // a JSONException there fails the whole ad.
            JSONObject deeplinkObject = object.optJSONObject("deeplink");
            if (deeplinkObject != null) {
                adMedia.deeplink = new DeeplinkParser().parse(deeplinkObject.toString());
            }

            JSONObject marketDeeplinkObject = object.optJSONObject("market_deeplink");
            if (marketDeeplinkObject != null) {
                adMedia.marketDeeplink = new DeeplinkParser().parse(marketDeeplinkObject.toString());
            }

            JSONObject noticeObject = object.optJSONObject("reward_toast_notice");
            if (noticeObject != null) {
                RewardToastNotice notice = new RewardToastNotice();
                // When keys are absent the notice appears after 5 s and stays 10 s, and source and
                // time fall back to fixed literals.
                notice.delaySeconds = noticeObject.optInt("appear_time", 5);
                notice.durationSeconds = noticeObject.optInt("duration", 10);
                notice.iconUrl = noticeObject.optString("msg_logo");
                notice.source = noticeObject.optString("msg_source", "新消息");
                notice.time = noticeObject.optString("msg_time", "现在");
                notice.content = noticeObject.optString("msg_content");
                notice.msgAccount = noticeObject.optString("msg_account");
                notice.msgType = noticeObject.optInt("msg_type");
                notice.noticeDelay = noticeObject.optInt("notice_delay", 2);
                notice.clickthrough = noticeObject.optString("clickthrough");
                // A negative notice_delay becomes 2 (for example -3 turns into 2), while 0 and
                // positive values are kept.
                notice.noticeDelay = notice.noticeDelay < 0 ? 2 : notice.noticeDelay;
                JSONObject noticeDeeplinkObject = noticeObject.optJSONObject("deeplink");
                if (noticeDeeplinkObject != null) {
                    notice.deeplink = new DeeplinkParser().parse(noticeDeeplinkObject.toString());
                }
                adMedia.toastConfig = notice;
            }

            JSONObject barObject = object.optJSONObject("reward_toast_bar");
            if (barObject != null) {
                RewardToastBar toastBar = new RewardToastBar();
                toastBar.delaySeconds = barObject.optInt("appear_time", 5);
                toastBar.durationSeconds = barObject.optInt("duration", 10);
                // The close control shows unless show_close is false; aspect_ratio falls back to
                // 0.75 and toast_duration to 3.5.
                toastBar.showClose = barObject.optBoolean("show_close", true);
                toastBar.style = barObject.optInt("bar_type");
                toastBar.barUrl = barObject.optString("bar_url");
                toastBar.toastContent = barObject.optString("toast_content");
                toastBar.widthRatio = (float) barObject.optDouble("aspect_ratio", 0.75);
                toastBar.toastDuration = (float) barObject.optDouble("toast_duration", 3.5);

                JSONArray showTracking = barObject.optJSONArray("toast_show_tracking");
                if (showTracking != null) {
                    ArrayList<String> toastShowTracking = new ArrayList<>();
                    for (int i = 0; i < showTracking.length(); i++) {
                        String url = showTracking.getString(i);
                        toastShowTracking.add(url);
                    }
                    toastBar.toastShowTracking = toastShowTracking;
                }

                JSONArray deeplinkTrackingArray = barObject.optJSONArray("deeplink_tracking");
                if (deeplinkTrackingArray != null) {
                    ArrayList<String> deeplinkTracking = new ArrayList<>();
                    for (int i = 0; i < deeplinkTrackingArray.length(); i++) {
                        String url = deeplinkTrackingArray.getString(i);
                        deeplinkTracking.add(url);
                    }
                    toastBar.deeplinkTracking = deeplinkTracking;
                }
                adMedia.barConfig = toastBar;
            }

            JSONObject videoObject = object.optJSONObject("video");
            if (videoObject != null) {
                VideoInfo video = new VideoInfo();
                // The skip offset is stored on adMedia rather than on the VideoInfo, and is 0 when
                // absent.
                adMedia.skipTime = videoObject.optInt("skipoffset");
                video.src = videoObject.optString("src");
                video.firstFrame = videoObject.optString("firstFrame");
                video.cacheType = videoObject.optInt("cache_type");

                // These are per-event playback tracking lists, using the same missing-versus-empty
                // rule as the URL lists above.
                JSONArray startArray = videoObject.optJSONArray("start");
                if (startArray != null) {
                    ArrayList<String> start = new ArrayList<>();
                    for (int i = 0; i < startArray.length(); i++) {
                        String url = startArray.getString(i);
                        start.add(url);
                    }
                    video.start = start;
                }

                JSONArray firstArray = videoObject.optJSONArray("firstQuartile");
                if (firstArray != null) {
                    ArrayList<String> firstQuartile = new ArrayList<>();
                    for (int i = 0; i < firstArray.length(); i++) {
                        String url = firstArray.getString(i);
                        firstQuartile.add(url);
                    }
                    video.firstQuartile = firstQuartile;
                }

                JSONArray midpointArray = videoObject.optJSONArray("midpoint");
                if (midpointArray != null) {
                    ArrayList<String> midpoint = new ArrayList<>();
                    for (int i = 0; i < midpointArray.length(); i++) {
                        String url = midpointArray.getString(i);
                        midpoint.add(url);
                    }
                    video.midpoint = midpoint;
                }

                JSONArray thirdArray = videoObject.optJSONArray("thirdQuartile");
                if (thirdArray != null) {
                    ArrayList<String> thirdQuartile = new ArrayList<>();
                    for (int i = 0; i < thirdArray.length(); i++) {
                        String url = thirdArray.getString(i);
                        thirdQuartile.add(url);
                    }
                    video.thirdQuartile = thirdQuartile;
                }

                JSONArray completeArray = videoObject.optJSONArray("complete");
                if (completeArray != null) {
                    ArrayList<String> complete = new ArrayList<>();
                    for (int i = 0; i < completeArray.length(); i++) {
                        String url = completeArray.getString(i);
                        complete.add(url);
                    }
                    video.complete = complete;
                }

                JSONArray resumeArray = videoObject.optJSONArray("resume");
                if (resumeArray != null) {
                    ArrayList<String> resume = new ArrayList<>();
                    for (int i = 0; i < resumeArray.length(); i++) {
                        String url = resumeArray.getString(i);
                        resume.add(url);
                    }
                    video.resume = resume;
                }

                JSONArray pauseArray = videoObject.optJSONArray("pause");
                if (pauseArray != null) {
                    ArrayList<String> pause = new ArrayList<>();
                    for (int i = 0; i < pauseArray.length(); i++) {
                        String url = pauseArray.getString(i);
                        pause.add(url);
                    }
                    video.pause = pause;
                }
                adMedia.video = video;
            }

            adMedia.useTemplate = object.optBoolean("use_template");
            adMedia.template = object.optInt("template");

            // Nulled explicitly, so a missing clickthrough_resource leaves null. That differs from
            // a present array whose entries were all rejected, which yields an empty list.
            adMedia.clickthroughResources = null;
            JSONArray resourcesArray = object.optJSONArray("clickthrough_resource");
            if (resourcesArray != null) {
                ArrayList<ClickthroughResource> lists = new ArrayList<>();
                for (int i = 0; i < resourcesArray.length(); i++) {
                    // getJSONObject sits outside the try, so an element that is not an object
                    // throws out of parseAd instead of being skipped.
                    JSONObject resourceObj = resourcesArray.getJSONObject(i);
                    ClickthroughResource resource = null;
                    try {
                        // url and key are required: if either is absent, getString throws, the
                        // catch swallows the exception and the entry is dropped.
                        String url = resourceObj.getString("url");
                        String key = resourceObj.getString("key");
                        String mime = resourceObj.optString("mime");
                        // Without an explicit mime the type is derived from the url, and this
                        // lookup runs before the url is checked for emptiness.
                        if (TextUtils.isEmpty(mime)) {
                            mime = MimeUtils.getMimeType(url);
                        }
                        // An empty url also drops the entry, so only resources with a non-empty
                        // url and a key are kept.
                        if (!TextUtils.isEmpty(url)) {
                            resource = new ClickthroughResource(url, key, mime);
                        }
                    } catch (JSONException ignore) {
                    }

                    if (resource != null) {
                        lists.add(resource);
                    }
                }
                adMedia.clickthroughResources = lists;
            }

            // Unlike other sections, tracking and leave are always non-null here; they are empty
            // lists when their arrays are missing.
            JSONObject deferredObject = object.optJSONObject("deferred_deeplink");
            if (deferredObject != null) {
                String uri = deferredObject.optString("uri");
                String bundle = deferredObject.optString("bundle");
                ArrayList<String> tracking = new ArrayList<>();
                JSONArray trackingArray = deferredObject.optJSONArray("tracking");
                if (trackingArray != null) {
                    for (int i = 0; i < trackingArray.length(); i++) {
                        String url = trackingArray.getString(i);
                        tracking.add(url);
                    }
                }

                ArrayList<String> leave = new ArrayList<>();
                JSONArray leaveArray = deferredObject.optJSONArray("leave");
                if (leaveArray != null) {
                    for (int i = 0; i < leaveArray.length(); i++) {
                        String url = leaveArray.getString(i);
                        leave.add(url);
                    }
                }

                // Both windows fall back to 1000 when absent, the same defaults DeeplinkParser
                // applies.
                long leaveDetectWindow = deferredObject.optLong("leave_detect_window", 1000);
                long leaveFireWindow = deferredObject.optLong("leave_fire_window", 1000);
                adMedia.deferredDeeplink = new DeferredDeeplink(uri, bundle, tracking, leave, leaveDetectWindow, leaveFireWindow);
            }

            ad.content = adMedia;
        }

        // This runs whether or not property or adm was present. The ad's config object is null
        // when missing and is combined with the current global config from the ConfigManager
        // singleton.
        ad.settings = new AdConfig(adObject.optJSONObject("config"), ConfigManager.getInstance().getConfig());
        return ad;
    }

    /**
     * Takes the AdExt that parseAd puts on every item it returns.
     */
    public AdParser(AdExt ext) {
        this.ext = ext;
    }
}
