/*
 * Plain public fields for one ad's creative, with no logic: markup, urls, app and call-to-action
 * text, reward, end-card and close settings, tracking url lists, deeplinks and video. Fields from
 * rewardSetting down start at Java defaults of 0, null or false. The exception is rewardSetting
 * itself, a new RewardInfo whose seconds is -1.
 */
package com.velrovo.naga.plugin.ads.model.bean;

import com.velrovo.naga.plugin.ads.reward.RewardInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The creative of an ad: the "adm" object.
 */
public class AdMedia {
    public int mediaType;
    public String ids;
    public String html;
    public String endCardUrl;
    public String endCardHtml;
    public String rewardEndCardExtra;
    public int landingShowSeconds;
    public int endCardType;
    public int rewardVerifyMode;
    public String rewardName;
    public int rewardAmount;
    public int rewardType;
    public String rewardExtra;
    public String source;
    public String title;
    public String description;
    public String iconUrl;
    public float rating;
    public String installCount;
    public String buttonText;
    public int ctaType;
    public int ctaStyle;
    public String downloadUrl;
    public int rewardBar;
    public String image;
    public long showCloseWaitTime;
    public String landingUrl;
    public String clickthroughExtraData;
    public int landingPageStyle;
    public String clickthroughAntidote;
    public int interactionType;
    public int orientation;
    public int clickOnImage;
    public float closeScale;
    public int clickthroughType;
    public int playClickType;
    public int showEndcard;
    public String appPkgName;
    public String appPkgLabel;
    /**
     * Insertion-ordered, so keys come back in the order they were put.
     */
    public LinkedHashMap<String, Object> mediaOpenData;
    public ArrayList<String> images;
    /**
     * Tracking url lists; RequestBuilder accepts a null list and skips empty entries.
     */
    public ArrayList<String> dopUrls;
    public ArrayList<String> beaconUrls;
    public ArrayList<String> clickUrls;
    public ArrayList<String> downstartUrls;
    public ArrayList<String> downsuccUrls;
    public ArrayList<String> installstartUrls;
    public ArrayList<String> installsuccUrls;
    /**
     * Deeplink adds marketBundle to the DeferredDeeplink fields, which deferredDeeplink below
     * lacks.
     */
    public Deeplink deeplink;
    public Deeplink marketDeeplink;
    /**
     * Both toast configs give their delay and duration in seconds.
     */
    public RewardToastNotice toastConfig;
    public RewardToastBar barConfig;
    /**
     * Holds the video source and the urls VideoPlayerView requests on start, quartiles,
     * completion, pause and resume.
     */
    public VideoInfo video;
    /** Seconds of video before closing or skipping counts. */
    public int skipTime;
    public boolean useTemplate;
    public int template;
    /**
     * Each entry carries a url, a key and a mime string.
     */
    public List<ClickthroughResource> clickthroughResources;
    public DeferredDeeplink deferredDeeplink;

    // Not sent by the ad service; read with these defaults.
    public RewardInfo rewardSetting = new RewardInfo();
    public int layoutStyle;
    public int downloadType;
    public int advanceType;
    public String advanceUrl;
    public int landingFlag;
    public int endCardMode;
    public String scriptUrl;
    public String appVersion;
    public String appDeveloper;
    public String appPrivacyUrl;
    public int maxOffers;
    public String tag;
    public String trackingId;
}
