/*
 * Runs the native-layout reward video screen on top of RewardVideoView. setupViews builds the
 * countdown and close header, the volume toggles, the bottom call-to-action bar and a hidden end
 * card, and setData copies timing and reward settings into mutable counters. Player callbacks feed
 * updateCountdown, which lets a tick through only when the rounded-up remaining second drops. It
 * then decrements the skip, reward, toast, bar and bar-appear counters, may slide in the landing
 * panel, and picks a header state through updateCloseState. A reward is granted through
 * markRewardDone behind the rewardDone flag. Video completion or a close tap ends in showEndCard,
 * which settles the header and then either reveals the end card or moves the landing panel through
 * endCardState 0, 1 and 2.
 */
package com.velrovo.naga.plugin.ads.reward.ui;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrovo.naga.ads.OpenExpectInfo;
import com.velrovo.naga.plugin.ads.AdsUtils;
import com.velrovo.naga.plugin.ads.webbridge.WebBrowser;
import com.velrovo.naga.plugin.ads.webbridge.WebConfig;
import com.velrovo.naga.plugin.ads.landing.WebControllerFactory;
import com.velrovo.naga.plugin.ads.model.bean.AdMedia;
import com.velrovo.naga.plugin.ads.model.bean.AdItem;
import com.velrovo.naga.plugin.ads.model.bean.RewardToastBar;
import com.velrovo.naga.plugin.ads.model.bean.RewardToastNotice;
import com.velrovo.naga.plugin.ads.data.track.TrackParams;
import com.velrovo.naga.plugin.ads.reward.RewardInfo;
import com.velrovo.naga.plugin.ads.reward.ui.download.AdvanceController;
import com.velrovo.naga.plugin.ads.reward.ui.download.CtaController;
import com.velrovo.naga.plugin.ads.reward.ui.video.toast.NoticeToastView;
import com.velrovo.naga.plugin.ads.reward.ui.video.toast.RewardBarClickListener;
import com.velrovo.naga.plugin.ads.reward.ui.video.toast.RewardBarCloseListener;
import com.velrovo.naga.plugin.ads.reward.ui.video.toast.RewardBarCtaClickListener;
import com.velrovo.naga.plugin.ads.reward.ui.video.toast.RewardBarDialog;
import com.velrovo.naga.plugin.ads.reward.ui.video.toast.RewardBarPreDrawListener;
import com.velrovo.naga.plugin.ads.reward.ui.video.toast.RewardBarPresenter;
import com.velrovo.naga.plugin.ads.reward.ui.video.toast.RewardBarProgressListener;
import com.velrovo.naga.plugin.ads.reward.ui.video.toast.RewardBarTouchListener;
import com.velrovo.naga.plugin.ads.reward.ui.video.toast.RewardBarView;
import com.velrovo.naga.plugin.ads.creative.reward.ui.action.NoticeAction;
import com.velrovo.naga.plugin.ads.reward.ui.video.toast.ToastClickListener;
import com.velrovo.naga.plugin.ads.reward.ui.video.toast.ToastShowAnimationListener;
import com.velrovo.naga.plugin.ads.reward.ui.video.toast.ToastTouchListener;
import com.velrovo.naga.plugin.ads.webbridge2.AdWebView;
import com.velrovo.naga.plugin.ads.reward.ui.widget.AdLabelView;
import com.velrovo.naga.plugin.ads.reward.ui.widget.CtaButtonView;
import com.velrovo.naga.plugin.ads.reward.ui.widget.DownloadBarView;
import com.velrovo.naga.plugin.ads.reward.ui.widget.ProgressButton;
import com.velrovo.naga.plugin.ads.reward.ui.widget.RatingView;
import com.velrovo.naga.plugin.ads.session.CloseReporter;
import com.velrovo.naga.plugin.ads.common.UiHandler;
import com.velrovo.naga.plugin.ads.common.bridge.JsMessenger;
import com.velrovo.naga.plugin.ads.util.common.GradientSpan;
import com.velrovo.naga.plugin.ads.util.common.Icons;
import com.velrovo.naga.plugin.ads.common.util.JsonUtils;
import com.velrovo.naga.plugin.ads.icons.ViewUtils;
import com.velrovo.naga.plugin.ads.util.image.ImageLoader;
import com.velrovo.naga.view.NagaRoundLayout;

import java.util.HashMap;

public class RewardVideoView2 extends RewardVideoView {

    public RelativeLayout closeContainer;
    public FrameLayout leftLayout;
    public TextView countTimeText;
    public ImageView leftCloseImage;
    public TextView closeDescText;
    public ImageView rightCloseImage;
    public LinearLayout rightCloseLayout;
    /**
     * Last state applied by updateCloseState. It is -1 until setupViews applies 5.
     * closeClickListener acts only in 3, 4 or 6, and showEndCard reads it to choose the final
     * header.
     */
    public int closeState = -1;
    /**
     * Seconds left before skipping is allowed. It is seeded from skipTime in setData and
     * decremented at most once per processed tick in updateCountdown, so it can drop below zero
     * once the branch keeps running.
     */
    public int skipCountdown;
    /**
     * Seconds left on the reward timer. It is seeded from rewardSetting.seconds in setData and
     * decremented by updateCountdown in the branches where that timer applies.
     */
    public int rewardCountdown;
    /**
     * Stays null unless the session's reward name is non-empty. Most branches of updateCountdown
     * test it to choose between reward wording and a plain countdown or close button.
     */
    public String rewardText = null;
    public ImageView openVolumeImage;
    public ImageView closeVolumeImage;
    /**
     * Smallest remaining second already handled. Starting at MAX_VALUE lets the first tick
     * through; later ticks that round to the same or a higher second return early. That is why the
     * per-tick counters move once per displayed second, and a seek that jumps several seconds
     * still counts as one tick.
     */
    public int lastShownSecond = Integer.MAX_VALUE;

    public FrameLayout endCardContainer;
    public EndCardView endCardView;

    public RewardCloseDialog exitDialog;

    public FrameLayout bottomBar;
    /**
     * Whole seconds from video_bar_appear_time, using integer division: 3500 ms gives 3. It only
     * counts down while that setting is positive.
     */
    public int barAppearSeconds;
    /**
     * Set first thing in showEndCard. After that a close tap or back press completes the ad, and
     * showBottomBar and the delayed play-state runnable do nothing.
     */
    public boolean endCardShown;

    /**
     * Landing panel progress: -1 means no panel; 0 means the panel is pending; 1 means it is slid
     * up to part of the height; 2 means it fills the view. setData sets -1 or 0, and only
     * animateEndCardLanding moves it to 1 or 2.
     */
    public int endCardState = -1;
    /**
     * While true, showEndCard goes straight to setEndCardVisibility and updateCountdown skips the
     * landing slide-in. This class only reads it.
     */
    public boolean endCardLoaded = false;
    /**
     * Kept so a newer landing animation or onDetachedFromWindow can cancel the running one.
     */
    public ValueAnimator endCardAnimator;
    public FrameLayout endCardLandingContainer;

    public WebBrowser landingWebController;

    /**
     * Set by markRewardDone. Its checks before each call keep onRewardResult to a single delivery,
     * and closeClickListener uses it to choose between the end card and the exit dialog.
     */
    public boolean rewardDone;

    public NoticeToastView noticeToast;
    /**
     * Ticks to wait before the notice toast is built. It is tested with a post-decrement, so a
     * delay of 2 builds the toast on the third processed tick.
     */
    public int toastDelay;
    /**
     * Ticks the notice toast stays before hideNoticeToast runs. It is counted only on ticks after
     * the toast exists.
     */
    public int toastRepeat;

    public RewardBarPresenter barPresenter;
    /**
     * Ticks to wait before the reward bar or dialog is built, counted like toastDelay.
     */
    public int barDelay;
    /**
     * Ticks after the bar exists before dismissToasts starts running on each tick.
     */
    public int barRepeatCount;

    /**
     * Drives the call-to-action button of the inlined bottom bar. It is created once in setupViews
     * and stopped by cancelBarAnimations.
     */
    public CtaController ctaBarController;

    /**
     * Created in setupViews only for the download bar with an advance type of 1 to 3 and a
     * non-empty advance URL; released in release.
     */
    public AdvanceController advanceBarController;

    public RewardVideoView2(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return resources.layout().idOf("__naga__reward_native");
    }

    @Override
    public void setupViews() {
        // The end card is built and bound up front but left GONE. showEndCard later either reveals
        // endCardContainer or, through animateEndCardLanding, moves endCardView into the landing
        // container.
        endCardView = new EndCardView(context, null);

        endCardContainer = (FrameLayout) rootView.findViewById(resources.id().idOf("end_card_container"));
        endCardContainer.addView(endCardView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        endCardContainer.setVisibility(View.GONE);
        endCardView.bind(reportContext, adItem, new EndCardListener(this));

        closeContainer = (RelativeLayout) rootView.findViewById(resources.id().idOf("close_container"));
        leftLayout = (FrameLayout) rootView.findViewById(resources.id().idOf("left_layout"));
        countTimeText = (TextView) rootView.findViewById(resources.id().idOf("count_time"));
        leftCloseImage = (ImageView) rootView.findViewById(resources.id().idOf("left_close"));
        closeDescText = (TextView) rootView.findViewById(resources.id().idOf("close_desc"));
        rightCloseImage = (ImageView) rootView.findViewById(resources.id().idOf("right_close"));
        rightCloseLayout = (LinearLayout) rootView.findViewById(resources.id().idOf("right_close_layout"));
        // State 5 falls into the hide-everything branch, so the header stays empty until
        // onPrepared or onVideoProgress delivers the first tick.
        updateCloseState(5, "", "");
        Bitmap rewardClose = Icons.REWARD_CLOSE.getBitmap();
        leftCloseImage.setImageBitmap(rewardClose);
        rightCloseImage.setImageBitmap(rewardClose);
        // The left icon and the whole right layout share one listener. It ignores taps until the
        // end card shows or closeState reaches 3, 4 or 6.
        leftCloseImage.setOnClickListener(closeClickListener);
        rightCloseLayout.setOnClickListener(closeClickListener);

        // Layout style 1 pushes the header 16 dp in from the left edge.
        if (adItem.content.layoutStyle == 1) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) closeContainer.getLayoutParams();
            lp.leftMargin = AdsUtils.dpToPx(16.0F, context);
            closeContainer.setLayoutParams(lp);
        }

        openVolumeImage = (ImageView) rootView.findViewById(resources.id().idOf("open_volume"));
        closeVolumeImage = (ImageView) rootView.findViewById(resources.id().idOf("close_volume"));
        openVolumeImage.setImageBitmap(Icons.AUDIO_MUTED_ON.getBitmap());
        closeVolumeImage.setImageBitmap(Icons.AUDIO_MUTED_OFF.getBitmap());
        openVolumeImage.setOnClickListener(new ShowPanelClickListener(this));
        closeVolumeImage.setOnClickListener(new HidePanelClickListener(this));
        // When autoPlay is 1 the close-volume icon is shown, otherwise the open-volume icon;
        // showEndCard hides both.
        if (videoContainer.getAutoPlay() == 1) {
            openVolumeImage.setVisibility(View.GONE);
            closeVolumeImage.setVisibility(View.VISIBLE);
        } else {
            openVolumeImage.setVisibility(View.VISIBLE);
            closeVolumeImage.setVisibility(View.GONE);
        }
        // Layout style 1 shrinks both volume icons to 24 dp square with a 16 dp right margin.
        if (adItem.content.layoutStyle == 1) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) openVolumeImage.getLayoutParams();
            lp.rightMargin = AdsUtils.dpToPx(16.0F, context);
            lp.width = AdsUtils.dpToPx(24.0F, context);
            lp.height = AdsUtils.dpToPx(24.0F, context);
            openVolumeImage.setLayoutParams(lp);
            FrameLayout.LayoutParams lp2 = (FrameLayout.LayoutParams) closeVolumeImage.getLayoutParams();
            lp2.rightMargin = AdsUtils.dpToPx(16.0F, context);
            lp2.width = AdsUtils.dpToPx(24.0F, context);
            lp2.height = AdsUtils.dpToPx(24.0F, context);
            closeVolumeImage.setLayoutParams(lp2);
        }

        // Two bottom bar variants: a DownloadBarView for downloadType 1 unless the layout style is
        // 1, and otherwise the inflated bar layout with a ProgressButton.
        if (adItem.content.downloadType == 1 && adItem.content.layoutStyle != 1) {
            bottomBar = (FrameLayout) rootView.findViewById(resources.id().idOf("bottom_bar"));
            DownloadBarView barView = new DownloadBarView(context);
            bottomBar.addView(barView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            int clickOnImage = adItem.content.clickOnImage;
            // Touch coordinates are recorded before BottomBarListener handles the click, so the
            // click report can read clickPoints.
            trackTouch(bottomBar);
            BottomBarListener bottomListener = new BottomBarListener(this, clickOnImage);

            String buttonText = adItem.content.buttonText;
            CtaButtonView ctaButton = barView.ctaButton;
            ctaButton.text = buttonText;
            TextView ctaText = ctaButton.textView;
            // The text is stored on the button even when its TextView is missing, and is set on
            // the TextView only when one exists.
            if (ctaText != null) {
                ctaText.setText(buttonText);
            }
            barView.titleView.setText(adItem.content.title);
            barView.descView.setText(adItem.content.description);
            ImageLoader iconLoader = new ImageLoader(barView.getContext());
            iconLoader.url = adItem.content.iconUrl;
            iconLoader.into(barView.iconView);
            barView.listener = bottomListener;

            // The null check keeps a repeated setupViews from building a second advance
            // controller.
            if (adItem.content.advanceType > 0 && adItem.content.advanceType <= 3
                    && !TextUtils.isEmpty(adItem.content.advanceUrl) && advanceBarController == null) {
                advanceBarController = new AdvanceController(context, barView, reportContext);
            }
            // The setting is in milliseconds. 0 shows the bar now. A positive value leaves it
            // hidden until updateCountdown runs barAppearSeconds out. A negative value keeps it
            // hidden, because showBottomBar refuses negative settings.
            int showBarMillis = adItem.settings.getInt("video_bar_appear_time");
            // Hiding first makes the visibility check in showBottomBar pass, so its slide-in
            // animation plays.
            bottomBar.setVisibility(View.GONE);
            if (showBarMillis == 0) {
                showBottomBar();
            }
        } else {
            bottomBar = (FrameLayout) rootView.findViewById(resources.id().idOf("bottom_bar"));
            int clickOnImage = adItem.content.clickOnImage;
            // Passing bottomBar as the root attaches the inflated layout to it and returns
            // bottomBar itself, so the lookups below search inside it.
            View barView = LayoutInflater.from(context).inflate(resources.layout().idOf("__naga__reward_bar_0"), bottomBar);
            // With clickOnImage other than 1 the whole bar opens the landing URL. With 1, only the
            // icon, title and description are wired further down.
            if (clickOnImage != 1) {
                trackTouch(bottomBar);
                bindBarClick(bottomBar);
            }

            FrameLayout adLabelContainer = (FrameLayout) barView.findViewById(resources.id().idOf("ad_label_container"));
            adLabelContainer.addView(new AdLabelView(context, null),
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            // With a negative appear time the bar stays hidden and its icon, button and texts are
            // not filled in.
            if (adItem.settings.getInt("video_bar_appear_time") < 0) {
                bottomBar.setVisibility(View.GONE);
            } else {
                // A positive appear time hides the bar until the countdown shows it; with 0 it
                // stays visible from the start.
                if (adItem.settings.getInt("video_bar_appear_time") > 0) {
                    bottomBar.setVisibility(View.GONE);
                }
                ImageView iconImage = (ImageView) barView.findViewById(resources.id().idOf("icon_image"));
                ImageLoader imageLoader = new ImageLoader(context);
                imageLoader.url = adItem.content.iconUrl;
                imageLoader.into(iconImage);

                FrameLayout progressBtnContainer = (FrameLayout) barView.findViewById(resources.id().idOf("progress_btn_container"));
                ProgressButton progressBtn = new ProgressButton(context);
                progressBtnContainer.addView(progressBtn, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                progressBtn.setBackgroundResource(resources.drawable().idOf("__naga__reward_bar_cta_bg_0"));
                progressBtn.setClickable(false);
                progressBtn.setEllipsize(TextUtils.TruncateAt.END);
                progressBtn.setGravity(Gravity.CENTER);
                progressBtn.setLines(1);
                int padding = AdsUtils.dpToPx(5.0F, context);
                progressBtn.setPadding(padding, padding, padding, padding);
                // setStateListAnimator exists from API 21, so older devices skip removing the
                // default press elevation.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    progressBtn.setStateListAnimator(null);
                }
                progressBtn.setAllCaps(false);
                progressBtn.setTextColor(Color.parseColor("#FFF8A337"));
                progressBtn.setTextSize(15.0F);
                // Three button looks: layout style 1 gets a larger bold button, a fixed 200 by 40
                // dp size and a progress fill; downloadType 1 gets the progress fill only; all
                // others get a single progress colour and a 1 dp stroke.
                if (adItem.content.layoutStyle == 1) {
                    progressBtn.setTextSize(16.0F);
                    progressBtn.getPaint().setFakeBoldText(true);
                    progressBtn.setBackgroundResource(resources.drawable().idOf("__naga__reward_bar_cta_bg_1"));
                    progressBtn.setProgressColors(new int[] {-8324, -1135558});
                    progressBtn.setProgressTextColor(-7381991);
                    progressBtn.setCornerRadius(AdsUtils.dpToPx(6.5F, context));
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) progressBtnContainer.getLayoutParams();
                    lp.width = AdsUtils.dpToPx(200.0F, context);
                    lp.height = AdsUtils.dpToPx(40.0F, context);
                    lp.rightMargin = AdsUtils.dpToPx(16.0F, context);
                    progressBtn.setTextColor(-7381991);
                    progressBtnContainer.setLayoutParams(lp);
                } else if (adItem.content.downloadType == 1) {
                    progressBtn.setProgressColors(new int[] {-8324, -1135558});
                    progressBtn.setProgressTextColor(-7381991);
                    progressBtn.setCornerRadius(AdsUtils.dpToPx(6.5F, context));
                } else {
                    progressBtn.setProgressColor(-9390774);
                    progressBtn.setProgressTextColor(-11767004);
                    int strokeWidth = AdsUtils.dpToPx(1.0F, context);
                    progressBtn.backgroundDrawable.setStroke(strokeWidth, -482505);
                    progressBtn.setCornerRadius(AdsUtils.dpToPx(5.0F, context));
                }
                progressBtn.setText(adItem.content.buttonText);
                trackTouch(progressBtn);
                // The guard keeps a second setupViews pass from wiring another controller and
                // click listener.
                if (ctaBarController == null) {
                    progressBtn.setOnClickListener(new BarClickListener(this, progressBtn));
                    ctaBarController = new CtaController(context, reportContext, adItem);
                    // Progress-capable binding is used when the button must show download
                    // progress, that is for downloadType 1 or layout style 1; otherwise the button
                    // is bound without a progress listener.
                    if (adItem.content.downloadType == 1 || adItem.content.layoutStyle == 1) {
                        ctaBarController.bindWithProgress(progressBtn, new DownloadProgressListener(this, progressBtn));
                    } else {
                        ctaBarController.bind(progressBtn);
                    }
                }

                TextView titleText = (TextView) barView.findViewById(resources.id().idOf("title"));
                // Layout style 1 indents the icon and text by 16 dp. The title is capped at 10 ems
                // whenever a rating or install count is shown beside it.
                if (adItem.content.layoutStyle == 1) {
                    NagaRoundLayout iconLayout = (NagaRoundLayout) barView.findViewById(resources.id().idOf("icon_layout"));
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) iconLayout.getLayoutParams();
                    lp.leftMargin = AdsUtils.dpToPx(16.0F, context);
                    iconLayout.setLayoutParams(lp);
                    LinearLayout textContainer = (LinearLayout) barView.findViewById(resources.id().idOf("text_container"));
                    RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) textContainer.getLayoutParams();
                    lp2.rightMargin = AdsUtils.dpToPx(16.0F, context);
                    textContainer.setLayoutParams(lp2);
                    if (adItem.content.rating > 0) {
                        titleText.setMaxEms(10);
                        RatingView ratingView = new RatingView(context, null);
                        // The rating container is looked up from rootView rather than from
                        // barView.
                        FrameLayout ratingContainer = (FrameLayout) rootView.findViewById(resources.id().idOf("rating_container"));
                        ratingContainer.addView(ratingView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                        ratingContainer.setVisibility(View.VISIBLE);
                        ratingView.setRating(adItem.content.rating);
                        ratingView.setTint(-0x44B0);
                    }
                    if (!TextUtils.isEmpty(adItem.content.installCount)) {
                        titleText.setMaxEms(10);
                        TextView installedNumText = (TextView) barView.findViewById(resources.id().idOf("installed_num"));
                        installedNumText.setVisibility(View.VISIBLE);
                        // The install count is shown in parentheses after the title, e.g. "(1M)".
                        installedNumText.setText("(" + adItem.content.installCount + ")");
                    }
                }
                titleText.setText(adItem.content.title);
                ((TextView) barView.findViewById(resources.id().idOf("desc"))).setText(adItem.content.description);

                // With clickOnImage 1, only these three areas record touches and open the landing
                // URL; the bar's own background does not.
                if (clickOnImage == 1) {
                    trackTouch(iconImage);
                    bindBarClick(iconImage);
                    LinearLayout titleLayout = (LinearLayout) barView.findViewById(resources.id().idOf("title_layout"));
                    trackTouch(titleLayout);
                    bindBarClick(titleLayout);
                    RelativeLayout descLayout = (RelativeLayout) barView.findViewById(resources.id().idOf("desc_layout"));
                    trackTouch(descLayout);
                    bindBarClick(descLayout);
                }
            }
        }

        // Built last. closeClickListener shows it when the user closes before the reward is
        // granted.
        exitDialog = new RewardCloseDialog(context, new CloseDialogListener(this));
        endCardLandingContainer = (FrameLayout) rootView.findViewById(
                resources.id().idOf("end_card_landing_advance_container"));
    }

    @Override
    public void reportStart() {
        // Each lifecycle hook sends its event name to the end card page through JsMessenger, then
        // forwards it to the landing controller only when loadLandingPage has created one.
        new JsMessenger(getEndCardWebView()).send(null,
                "activity_start");
        if (landingWebController != null) {
            landingWebController.onHostStart();
        }
    }

    @Override
    public void reportRestart() {
        new JsMessenger(getEndCardWebView()).send(null,
                "activity_restart");
        if (landingWebController != null) {
            landingWebController.onHostRestart();
        }
    }

    @Override
    public void reportResume() {
        new JsMessenger(getEndCardWebView()).send(null,
                "activity_resume");
        if (landingWebController != null) {
            landingWebController.onHostResume();
        }
    }

    @Override
    public void reportStop() {
        new JsMessenger(getEndCardWebView()).send(null,
                "activity_stop");
        if (landingWebController != null) {
            landingWebController.onHostStop();
        }
    }

    @Override
    public void setData(AdItem adInfo) {
        // The reads of adItem below follow super.setData; this class never assigns adItem itself.
        super.setData(adInfo);
        skipCountdown = adItem.content.skipTime;
        rewardCountdown = adItem.content.rewardSetting.seconds;
        // Example: a setting of 5000 ms gives 5 ticks before updateCountdown calls showBottomBar.
        barAppearSeconds = adItem.settings.getInt("video_bar_appear_time") / 1000;

        RewardToastNotice toastConfig = adItem.content.toastConfig;
        if (toastConfig != null) {
            // The config values are copied into counters. updateCountdown re-reads the config
            // itself to decide whether the toast runs at all, so a null config leaves the counters
            // at 0 without effect.
            toastDelay = toastConfig.delaySeconds;
            toastRepeat = toastConfig.durationSeconds;
        }
        RewardToastBar barConfig = adItem.content.barConfig;
        if (barConfig != null) {
            barDelay = barConfig.delaySeconds;
            // The bar config's durationSeconds becomes the number of ticks the bar stays before it
            // is dismissed.
            barRepeatCount = barConfig.durationSeconds;
        }

        // Example: amount 10 and name "coins" give "10coins"; amount 0 gives "coins"; an empty
        // name leaves rewardText null.
        RewardInfo reward = reportContext.rewardSetting;
        if (reward != null) {
            int amount = reward.rewardAmount;
            String name = reward.rewardName;
            if (!TextUtils.isEmpty(name)) {
                if (amount <= 0) {
                    rewardText = name;
                } else {
                    rewardText = amount + name;
                }
            }
        }

        // The landing panel is enabled for an HTML end card (type 0) with markup, or for end card
        // type 1 when landingFlag is not 1. Anything else leaves state -1, so showEndCard uses
        // setEndCardVisibility.
        if ((adItem.content.endCardType == 0 && !TextUtils.isEmpty(adItem.content.endCardHtml))
                || (adItem.content.endCardType == 1 && adItem.content.landingFlag != 1)) {
            endCardState = 0;
        } else {
            endCardState = -1;
        }
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while the video plays. Once the end card shows, it does the same two
        // steps as this class's notifyCompletion.
        if (endCardShown) {
            cancelBarAnimations();
            super.notifyCompletion();
        }
    }

    @Override
    public void release() {
        // Each teardown path sets its released flag before hiding or destroying, so a repeated
        // release skips work already done.
        super.release();
        if (endCardView != null) {
            endCardView.release();
        }
        if (barPresenter != null) {
            if (barPresenter.barView != null && !barPresenter.barView.released) {
                barPresenter.barView.released = true;
                barPresenter.barView.hide(false);
                if (barPresenter.barView.ctaController != null) {
                    barPresenter.barView.ctaController.cancel();
                }
            }
            // The dialog's WebView is destroyed before the dialog is cancelled. The cancel is
            // wrapped because it can throw if the host window is already gone.
            if (barPresenter.dialog != null && !barPresenter.dialog.released) {
                barPresenter.dialog.released = true;
                AdWebView dialogWebView = barPresenter.dialog.webView;
                if (dialogWebView != null) {
                    dialogWebView.destroy();
                }
                try {
                    if (barPresenter.dialog.isShowing()) {
                        barPresenter.dialog.cancel();
                    }
                } catch (Throwable ex) {
                    // Ignored
                }
            }
        }
        if (advanceBarController != null) {
            advanceBarController.release();
        }
    }

    /**
     * Hides the bar view and the bar dialog but keeps barPresenter. updateCountdown therefore
     * never rebuilds them, and it may call this on every later tick.
     */
    public final void dismissToasts() {
        if (barPresenter != null) {
            if (barPresenter.barView != null) {
                barPresenter.barView.hide(false);
            }
            if (barPresenter.dialog != null) {
                barPresenter.dialog.hide(false);
            }
        }
    }

    public final void hideNoticeToast() {
        // A null config means the toast was added without its content, so there is nothing to
        // slide away. The visibility test also keeps repeated calls from restarting the animation.
        if (noticeToast != null && noticeToast.getVisibility() != GONE
                && noticeToast.config != null && noticeToast.getVisibility() == VISIBLE) {
            TranslateAnimation translateAnimation = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0.0F,
                    Animation.RELATIVE_TO_SELF, 0.0F,
                    Animation.RELATIVE_TO_SELF, 0.0F,
                    Animation.RELATIVE_TO_SELF, -1.8F);
            // The toast is set GONE right after the slide-up starts, and fillAfter is false, so it
            // ends hidden rather than parked off screen.
            translateAnimation.setDuration(500);
            translateAnimation.setFillAfter(false);
            noticeToast.startAnimation(translateAnimation);
            noticeToast.setVisibility(View.GONE);
        }
    }

    @Override
    public void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // When the window becomes visible again, playback is resumed if the bar dialog is still
        // showing over it.
        if (visibility == View.VISIBLE) {
            updatePlayState(true);
        }
    }

    // Resumes or pauses the video while the reward bar dialog is showing
    public final void updatePlayState(final boolean autoPlay) {
        // Acts only while the bar dialog shows and the window is visible. The 100 ms delay is
        // checked again against endCardShown when it runs, so a video that finished in between is
        // left alone. This class only calls it with true.
        if (barPresenter != null) {
            Dialog dialog = barPresenter.dialog;
            if (dialog != null && dialog.isShowing() && getWindowVisibility() == View.VISIBLE) {
                UiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!endCardShown) {
                            if (autoPlay && !videoContainer.getPlayer().isPlaying()) {
                                videoContainer.getPlayer().resume();
                            } else if (!autoPlay && videoContainer.getPlayer().isPlaying()) {
                                videoContainer.getPlayer().pause();
                            }
                        }
                    }
                }, 100);
            }
        }
    }

    public final void loadLandingPage() {
        if (endCardLandingContainer != null) {
            // The controller is created once from the landing URL. Later calls reuse it and only
            // reattach and reload it.
            if (landingWebController == null) {
                WebControllerFactory webControllerFactory = new WebControllerFactory();
                String landingUrl = adItem.content.landingUrl;
                landingWebController = webControllerFactory.create(getContext(),
                        landingUrl,
                        WebConfig.create(reportContext, landingUrl),
                        activity);
            }
            // Re-checked because the factory's result is not checked before this point.
            if (landingWebController != null) {
                // Clearing the container first means the controller is never added twice, even
                // when it is already its child.
                endCardLandingContainer.removeAllViews();
                endCardLandingContainer.addView(landingWebController,
                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                // Scrolling is on only while the panel is still pending (state 0);
                // animateEndCardLanding toggles it again as the panel grows.
                if (endCardState == 0) {
                    landingWebController.setVerticalScrollBarEnabled(true);
                } else {
                    landingWebController.setVerticalScrollBarEnabled(false);
                }
                landingWebController.loadUrl(adItem.content.landingUrl);
            }
        }
    }

    public void showEndCard(final boolean hasReward) {
        // Set before anything else so showBottomBar and the delayed play-state runnable stop
        // acting while the end card takes over.
        endCardShown = true;
        hideNoticeToast();
        dismissToasts();
        openVolumeImage.setVisibility(View.GONE);
        closeVolumeImage.setVisibility(View.GONE);

        hideBottomBar();

        // Maps the last countdown header to a final one. From 0 the plain close button is shown.
        // From 1 the current description is kept, now with the right close icon. From 2 and 6 the
        // header shows the reward as obtained or falls back to the plain close button.
        switch (closeState) {
            case 0:
                updateCloseState(4, "", "");
                break;
            case 1:
                updateCloseState(3, "", closeDescText.getText());
                break;
            case 2:
                // In state 2 the description holds either the "可获得" reward prompt or the "秒后可关闭"
                // wait text. Only the reward prompt, which lacks "关闭", turns into the obtained
                // message.
                CharSequence charSequence = closeDescText.getText();
                if (charSequence != null && !charSequence.toString().contains("关闭")) {
                    updateCloseState(3, "", buildRewardText("", "已获得" + rewardText));
                } else {
                    updateCloseState(4, "", "");
                }
                break;
            case 6:
                // The reward is marked here, before onVideoFinished, so the listener sees the reward
                // first. The later check on rewardDone keeps onRewardResult from firing twice.
                if (hasReward) {
                    updateCloseState(3, "", buildRewardText("", "已获得" + rewardText));
                    if (!rewardDone) {
                        markRewardDone(true);
                    }
                } else {
                    updateCloseState(4, "", "");
                }
                break;
            default:
                break;
        }
        // The host callback learns how the video ended before the general reward result below,
        // except in case 6 where markRewardDone has already run.
        if (callback instanceof EndCardCallback) {
            ((EndCardCallback) callback).onVideoFinished(hasReward);
        }
        // Every call to markRewardDone in this class is guarded by rewardDone. onRewardResult therefore
        // fires once per view, with whatever hasReward the first caller passed.
        if (!rewardDone) {
            markRewardDone(hasReward);
        }

        // The CTA animations stop and the video area switches to its placeholder, with no progress
        // bar or play button, before the end card appears.
        cancelBarAnimations();
        videoContainer.setPlaceHolderVisibility(true);
        videoContainer.getController().setProgressVisibility(false);
        videoContainer.getController().setPlayButtonVisibility(false);
        // Without a landing panel, or when it is marked loaded, the plain end card path is used;
        // otherwise the landing panel advances one step.
        if (endCardState == -1 || endCardLoaded) {
            setEndCardVisibility(hasReward);
        } else {
            animateEndCardLanding(hasReward);
        }
    }

    @Override
    public void onVideoProgress(int position, int totalDuration) {
        // The tick handler filters duplicate seconds itself, so every progress callback can be
        // passed straight through.
        updateCountdown(position, totalDuration);
    }

    @Override
    public void onError(int what, int extra) {
        super.onError(what, extra);
        // A video error forces the plain close button. The countdown itself comes from
        // onVideoProgress.
        updateCloseState(4, "", "");
    }

    @Override
    public void onPrepared(int duration) {
        super.onPrepared(duration);
        // The video's duration gives the first tick of the countdown, at position 0.
        updateCountdown(0, duration);
    }

    @Override
    public void onVideoComplete() {
        // Normal completion counts as rewarded.
        showEndCard(true);
    }

    /**
     * Stops the inline bar's CTA controller and the floating bar's controller, whichever exist.
     */
    public final void cancelBarAnimations() {
        if (ctaBarController != null) {
            ctaBarController.cancel();
        }
        if (barPresenter != null && barPresenter.barView != null
                && barPresenter.barView.ctaController != null) {
            barPresenter.barView.ctaController.cancel();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the landing animation so its update listener no longer changes layout params of a
        // detached view.
        if (endCardAnimator != null) {
            endCardAnimator.cancel();
        }
    }

    @Override
    public void onHostPause() {
        // Only pause is forwarded here; the other lifecycle events reach the controller through
        // the report methods above.
        if (landingWebController != null) {
            landingWebController.onHostPause();
        }
    }

    @Override
    public OpenExpectInfo getOpenExpectInfo() {
        // Returns null when no end card view exists.
        if (endCardView != null) {
            return endCardView.getOpenExpectInfo();
        }
        return null;
    }

    @Override
    public void notifyCompletion() {
        // Bar animations are stopped before the base class completes the ad.
        cancelBarAnimations();
        super.notifyCompletion();
    }

    @Override
    public WebView getEndCardWebView() {
        return endCardView != null ? endCardView.getEndCardWebView() : null;
    }

    public View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // After the end card shows, any tap on the close views reports close type 1 and
            // completes the ad.
            if (endCardShown) {
                CloseReporter.getInstance()
                        .report(1, reportContext);
                notifyCompletion();
            } else {
                // Before the end card, taps count only while a close icon is visible (states 3, 4,
                // 6). In every other state the tap does nothing.
                if (closeState == 3 || closeState == 4 || closeState == 6) {
                    CloseReporter.getInstance()
                            .report(0, reportContext);
                    videoContainer.getPlayer().pause();
                    // A skipTime of -1 grants the reward on the first qualifying tap, so such
                    // closes go straight to the end card.
                    if (adItem.content.skipTime == -1 && !rewardDone) {
                        markRewardDone(true);
                    }
                    // An earned reward leads to the end card with hasReward false. This either
                    // jumps the landing panel to full screen or, for endCardMode 1, completes at
                    // once.
                    if (rewardDone) {
                        showEndCard(false);
                    } else {
                        exitDialog.show();
                        // Without a reward the exit dialog is shown, and event 113 is reported
                        // with the tracking parameters plus action "show".
                        HashMap<String, String> opData = AdsUtils.toStringMap(TrackParams.build(reportContext, null));
                        opData.put("action", "show");
                        String opString = JsonUtils.toJson(opData)
                                .toString();
                        AdsUtils.report(AdsUtils.getEventKey(113), opString);
                    }
                }
            }
        }
    };

    public final void updateCloseState(int state, String leftText, CharSequence rightText) {
        // Any exception, for example from a view that is not bound yet, is swallowed. closeState
        // keeps its old value then, because it is assigned last.
        try {
            if (state == 0) { // 显示倒计时
                leftLayout.setVisibility(View.VISIBLE);
                countTimeText.setVisibility(View.VISIBLE);
                countTimeText.setText(leftText);
                leftCloseImage.setVisibility(View.GONE);
                closeDescText.setVisibility(View.GONE);
                rightCloseImage.setVisibility(View.GONE);
            } else if (state == 1) { // 仅显示描述
                leftLayout.setVisibility(View.GONE);
                countTimeText.setVisibility(View.GONE);
                leftCloseImage.setVisibility(View.GONE);
                closeDescText.setVisibility(View.VISIBLE);
                closeDescText.setText(rightText);
                rightCloseImage.setVisibility(View.GONE);
            } else if (state == 2) { // 同时显示倒计时与描述
                leftLayout.setVisibility(View.VISIBLE);
                countTimeText.setVisibility(View.VISIBLE);
                countTimeText.setText(leftText);
                leftCloseImage.setVisibility(View.GONE);
                closeDescText.setVisibility(View.VISIBLE);
                closeDescText.setText(rightText);
                rightCloseImage.setVisibility(View.GONE);
            } else if (state == 3) { // 显示描述与右侧关闭按钮
                // The description is styled and sized before the close icon turns visible, because
                // setCloseDescription only resizes while that icon is still hidden.
                setCloseDescription(rightText);
                leftLayout.setVisibility(View.GONE);
                countTimeText.setVisibility(View.GONE);
                leftCloseImage.setVisibility(View.GONE);
                closeDescText.setVisibility(View.VISIBLE);
                rightCloseImage.setVisibility(View.VISIBLE);
            } else if (state == 4) { // 显示关闭按钮
                // Enlarges the left close icon by closeScale while it is still hidden, eating into
                // the 10 dp margin first. Example at density 3: 63 px icon, scale 1.5, diff 31,
                // half 15, which is not above the 30 px margin. So the container margins become 15
                // and the image 94 px with 24 px padding on each side.
                if (adItem.content.closeScale > 1 && leftCloseImage.getVisibility() != View.VISIBLE) {
                    FrameLayout.LayoutParams imageLp = (FrameLayout.LayoutParams) leftCloseImage
                            .getLayoutParams();
                    int imageSize = AdsUtils.dpToPx(21.0F, context);
                    float scale = adItem.content.closeScale;
                    int diff = (int) (imageSize * scale) - imageSize;
                    int margins = AdsUtils.dpToPx(10.0F, context);
                    RelativeLayout.LayoutParams closeLayoutLp = (RelativeLayout.LayoutParams) closeContainer
                            .getLayoutParams();
                    int paddings = AdsUtils.dpToPx(3.0F, context);
                    // When half the growth exceeds the margin, e.g. scale 3 at density 3 (diff
                    // 126, half 63 > 30), the container drops its margins. The image is then
                    // capped at 156 px, with 39 px padding top-left and 72 px bottom-right.
                    if (diff / 2 > margins) {
                        closeLayoutLp.leftMargin = 0;
                        closeLayoutLp.topMargin = 0;
                        closeContainer.setLayoutParams(closeLayoutLp);
                        imageLp.width = imageSize + diff - (diff / 2 - margins);
                        imageLp.height = imageSize + diff - (diff / 2 - margins);
                        leftCloseImage.setLayoutParams(imageLp);
                        leftCloseImage.setPadding(margins + paddings, margins + paddings,
                                imageLp.width - imageSize - margins + paddings,
                                imageLp.width - imageSize - margins + paddings);
                    } else {
                        closeLayoutLp.leftMargin = margins - diff / 2;
                        closeLayoutLp.topMargin = margins - diff / 2;
                        closeContainer.setLayoutParams(closeLayoutLp);
                        imageLp.width = imageSize + diff;
                        imageLp.height = imageSize + diff;
                        leftCloseImage.setLayoutParams(imageLp);
                        leftCloseImage.setPadding(diff / 2 + paddings, diff / 2 + paddings,
                                diff / 2 + paddings, diff / 2 + paddings);
                    }
                }
                leftLayout.setVisibility(View.VISIBLE);
                countTimeText.setVisibility(View.GONE);
                leftCloseImage.setVisibility(View.VISIBLE);
                closeDescText.setVisibility(View.GONE);
                rightCloseImage.setVisibility(View.GONE);
            } else if (state == 6) { // 同时显示倒计时、描述与右侧关闭按钮
                // State 6 leaves the left close icon's visibility as the previous state set it.
                setCloseDescription(rightText);
                leftLayout.setVisibility(View.VISIBLE);
                countTimeText.setVisibility(View.VISIBLE);
                countTimeText.setText(leftText);
                closeDescText.setVisibility(View.VISIBLE);
                rightCloseImage.setVisibility(View.VISIBLE);
            } else { // 都不显示
                leftLayout.setVisibility(View.GONE);
                countTimeText.setVisibility(View.GONE);
                leftCloseImage.setVisibility(View.GONE);
                closeDescText.setVisibility(View.GONE);
                rightCloseImage.setVisibility(View.GONE);
            }

            closeState = state;
        } catch (Exception ex) {
            // Ignore...
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    public final void trackTouch(View view) {
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Coordinates are taken relative to bottomBar whichever view was touched, so
                // clicks from the button, icon or text share one frame.
                clickPoints = ViewUtils.getTouchPoints(bottomBar, event);
                // Returning false keeps the event flowing, so the view's click listener still
                // fires.
                return false;
            }
        });
    }

    public final void bindBarClick(View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks from the bar open the landing URL with the source tag "bar".
                openClickUrl(adItem.content.landingUrl, "bar");
            }
        });
    }

    /**
     * Builds header text as an optional coloured prefix followed by a gradient-coloured reward
     * text. Example: ("秒后可获得", "10coins") gives "秒后可获得10coins", with the gradient on the last 7
     * characters. The countdown digit itself sits in countTimeText.
     */
    public final SpannableStringBuilder buildRewardText(String prefix, String rewardText) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        if (!TextUtils.isEmpty(prefix)) {
            builder.append(prefix);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(-637534209);
            builder.setSpan(colorSpan, 0, prefix.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        if (!TextUtils.isEmpty(rewardText)) {
            builder.append(rewardText);
            GradientSpan gradientSpan = new GradientSpan(-1059756, -1005268);
            // The gradient starts right after the prefix; with an empty prefix it covers the whole
            // text.
            builder.setSpan(gradientSpan, prefix.length(), builder.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }

    private void setEndCardVisibility(final boolean hasReward) {
        // In endCardMode 1 no end card is shown. A close without reward completes at once, while a
        // rewarded finish leaves the video placeholder and header on screen.
        if (adItem.content.endCardMode == 1) {
            endCardContainer.setVisibility(View.GONE);
            if (!hasReward) {
                cancelBarAnimations();
                super.notifyCompletion();
            }
        } else {
            endCardContainer.setVisibility(View.VISIBLE);
        }
    }

    public final void setCloseDescription(CharSequence desc) {
        // The description gets a rounded backing with only its left corners rounded, so it joins
        // the close icon on its right.
        GradientDrawable closeDrawable = new GradientDrawable();
        closeDrawable.setColor(1296779850);
        int radius = AdsUtils.dpToPx(10.0F, context);
        closeDrawable.setCornerRadii(new float[] {radius, radius, 0, 0, 0, 0, radius, radius});
        closeDescText.setBackground(closeDrawable);
        closeDescText.setText(desc);

        // Enlarges the right close target by closeScale while the icon is hidden. Example at
        // density 3: 54 px icon, scale 1.5, diff 27, half 13, which is not above the 15 px text
        // padding. So the text keeps 2 px of left padding, the icon grows by 13, and the layout
        // becomes 81 px square with a 17 px top margin.
        if (adItem.content.closeScale > 1 && rightCloseImage.getVisibility() != View.VISIBLE) {
            int imageSize = AdsUtils.dpToPx(18.0F, context);
            float scale = adItem.content.closeScale;
            int diff = (int) (imageSize * scale) - imageSize;
            int margins = AdsUtils.dpToPx(10.0F, context);
            int textPadding = AdsUtils.dpToPx(5.0F, context);
            int imagePadding = AdsUtils.dpToPx(4.0F, context);
            RelativeLayout.LayoutParams closeLayoutLp = (RelativeLayout.LayoutParams) rightCloseLayout
                    .getLayoutParams();
            LinearLayout.LayoutParams imageLp = (LinearLayout.LayoutParams) rightCloseImage
                    .getLayoutParams();
            // When half the growth exceeds the text padding, the text keeps 15 px and the icon
            // absorbs the rest. Example: scale 2 at density 3 gives diff 54 and half 27, which is
            // not above the 30 px margin, so the width is 54 + 54 - 12 = 96 and the top margin is
            // 30 - 21 = 9.
            if (diff / 2 > textPadding) {
                closeDescText.setPadding(textPadding, 0, 0, 0);
                imageLp.width += textPadding;
                rightCloseImage.setLayoutParams(imageLp);
                rightCloseImage.setPadding(
                        imagePadding + textPadding, imagePadding, imagePadding, imagePadding);
                int width;
                if (diff / 2 > margins) {
                    width = imageSize + diff - (diff / 2 - margins);
                } else {
                    width = imageSize + diff - (diff / 2 - textPadding);
                }
                int leftAndRight = width - imageSize;
                closeLayoutLp.width = width;
                closeLayoutLp.height = width;
                closeLayoutLp.topMargin = margins - leftAndRight / 2;
                rightCloseLayout.setLayoutParams(closeLayoutLp);
            } else {
                closeDescText.setPadding(textPadding - diff / 2, 0, 0, 0);
                imageLp.width += diff / 2;
                rightCloseImage.setLayoutParams(imageLp);
                rightCloseImage.setPadding(
                        imagePadding + diff / 2, imagePadding, imagePadding, imagePadding);
                int width = imageSize + diff;
                closeLayoutLp.width = width;
                closeLayoutLp.height = width;
                closeLayoutLp.topMargin = margins - diff / 2;
                rightCloseLayout.setLayoutParams(closeLayoutLp);
            }
        }
    }

    /**
     * Advances the landing panel by one step per call: the first call fills and parks it below the
     * view; hasReward false jumps it to full screen; state 0 slides it up to part of the height;
     * state 1 expands it to full height.
     */
    public final void animateEndCardLanding(boolean hasReward) {
        if (endCardLandingContainer != null) {
            // An empty container means this is the first call. An HTML end card is moved in from
            // endCardContainer; otherwise an automatic click is reported and the landing page is
            // loaded.
            if (endCardLandingContainer.getChildCount() == 0) {
                if (adItem.content.endCardType == 0) {
                    endCardContainer.removeView(endCardView);
                    endCardLandingContainer.addView(
                            endCardView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                } else {
                    reportClick("auto");
                    loadLandingPage();
                }
                FrameLayout.LayoutParams lp =
                        (FrameLayout.LayoutParams) endCardLandingContainer.getLayoutParams();
                // The panel starts just below the bottom edge, at 0.684375 of the view height. For
                // a 1920 px view that is 1314 px tall.
                lp.topMargin = getHeight(); // 从底部弹出效果
                lp.height = (int) (getHeight() * 0.684375f);
                endCardLandingContainer.setLayoutParams(lp);
            }
            endCardLandingContainer.setVisibility(View.VISIBLE);
            // Without a reward there is no slide. The panel fills the view at once and the state
            // jumps to 2, so later calls do nothing.
            if (!hasReward) {
                if (endCardAnimator != null) {
                    endCardAnimator.cancel();
                }
                FrameLayout.LayoutParams lp =
                        (FrameLayout.LayoutParams) endCardLandingContainer.getLayoutParams();
                lp.height = getHeight();
                lp.topMargin = 0;
                endCardLandingContainer.setLayoutParams(lp);
                endCardState = 2;
            } else if (endCardState == 0) {
                // Slides the panel up while shrinking the video to the space above it. At the end
                // value, a 1920 px view gets a top margin of (int)(1920 * 0.315625) = 606, and the
                // video becomes 606 px tall, pinned to the top.
                endCardAnimator = ValueAnimator.ofFloat(0, 0.684375F);
                endCardAnimator.setDuration(1250);
                endCardAnimator.setInterpolator(new DecelerateInterpolator(1.2F));
                endCardAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator a) {
                        float value = (Float) a.getAnimatedValue();
                        FrameLayout.LayoutParams lp =
                                (FrameLayout.LayoutParams) endCardLandingContainer.getLayoutParams();
                        lp.topMargin = (int) (getHeight() * (1 - value));
                        endCardLandingContainer.setLayoutParams(lp);
                        int videoWidth = videoContainer.getWidth();
                        int videoHeight = (int) ((1 - value) * getHeight());
                        videoContainer.updateVideoSize(videoWidth, videoHeight);
                        videoContainer.updateSurfaceSize(videoWidth, videoHeight);

                        FrameLayout.LayoutParams containerLp =
                                (FrameLayout.LayoutParams) videoViewContainer.getLayoutParams();
                        containerLp.height = videoHeight;
                        containerLp.gravity = Gravity.TOP;
                        videoViewContainer.setLayoutParams(containerLp);
                    }
                });
                endCardAnimator.start();
                if (landingWebController != null) {
                    landingWebController.setVerticalScrollBarEnabled(true);
                }
                endCardView.setVerticalScrollBarEnabled(true);
                // State 1 makes the next call, from showEndCard when the video ends, expand the
                // panel to full height.
                endCardState = 1;
            } else if (endCardState == 1) {
                if (landingWebController != null) {
                    landingWebController.setVerticalScrollBarEnabled(false);
                }
                ViewGroup.LayoutParams layoutParams = endCardLandingContainer.getLayoutParams();
                // The panel takes full height first, then its top margin animates from about 0.316
                // of the height to 0, while the video slides up out of view.
                layoutParams.height = getHeight();
                endCardLandingContainer.setLayoutParams(layoutParams);
                endCardView.setVerticalScrollBarEnabled(false);
                endCardAnimator = ValueAnimator.ofFloat(0.684375F, 1);
                endCardAnimator.setDuration(880);
                endCardAnimator.setInterpolator(new DecelerateInterpolator(1.2F));
                endCardAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator a) {
                        float value = (Float) a.getAnimatedValue();
                        FrameLayout.LayoutParams lp =
                                (FrameLayout.LayoutParams) endCardLandingContainer.getLayoutParams();
                        lp.topMargin = (int) ((1 - value) * getHeight());
                        endCardLandingContainer.setLayoutParams(lp);
                    }
                });
                TranslateAnimation translateAnimation = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, 0,
                        Animation.RELATIVE_TO_SELF, 0,
                        Animation.RELATIVE_TO_SELF, 0,
                        Animation.RELATIVE_TO_SELF, -1);
                translateAnimation.setInterpolator(new DecelerateInterpolator(1.2F));
                // fillAfter keeps the video container drawn at its shifted position after the 1100
                // ms slide.
                translateAnimation.setFillAfter(true);
                translateAnimation.setDuration(1100);
                videoViewContainer.startAnimation(translateAnimation);
                endCardAnimator.start();
                // State 2 is final: later calls only re-show the container.
                endCardState = 2;
            }
        }
    }

    public void updateCountdown(int position, int totalDuration) {
        // Example: duration 15000 ms and position 1200 give ceil(13.8) = 14 remaining seconds and
        // totalSec 15; position 500 rounds up to 15 again and is dropped below.
        int deltaSec = (int) Math.ceil((totalDuration - position) / 1000d); // 剩余秒数
        int totalSec = (int) Math.round(totalDuration / 1000d); // 视频时长
        if (deltaSec < lastShownSecond) {
            lastShownSecond = deltaSec;
        } else {
            return;
        }
        // The landing panel slides in once the remaining seconds reach landingShowSeconds. The
        // state check makes this fire once, because animateEndCardLanding moves it to 1.
        if (endCardState == 0 && !endCardLoaded) {
            if (deltaSec <= adItem.content.landingShowSeconds) {
                hideBottomBar();
                dismissToasts();
                hideNoticeToast();
                animateEndCardLanding(true);
            }
        }
        RewardToastNotice toastConfig = adItem.content.toastConfig;
        // Toasts run only with a non-negative delay and a positive duration. The existing-toast
        // check comes before creation, so the creation tick does not count against toastRepeat.
        if (toastConfig != null && toastConfig.delaySeconds >= 0 && toastConfig.durationSeconds > 0) {
            if (noticeToast != null) {
                // Once the repeat count is used up, hideNoticeToast is called on every later tick;
                // its visibility check turns the later calls into no-ops.
                if (toastRepeat-- <= 0) {
                    hideNoticeToast();
                }
            }
            // noticeToast is assigned before it is populated. A toast that ends up GONE for lack
            // of content or config is still never rebuilt.
            if (toastDelay-- <= 0 && noticeToast == null && adItem.content.layoutStyle != 1) {
                NoticeToastView toastView = new NoticeToastView(context, null, 0);
                noticeToast = toastView;
                ToastNoticeListener toastListener = new ToastNoticeListener(this);
                // The toast is filled only when the session's own ad item carries a toast config
                // with content; otherwise it is added hidden.
                if (reportContext != null && reportContext.adItem != null && reportContext.adItem.content != null
                        && reportContext.adItem.content.toastConfig != null) {
                    toastView.clickHandler = new NoticeAction(reportContext, toastView.context);
                    toastView.listener = toastListener;
                    toastView.config = reportContext.adItem.content.toastConfig;
                    if (!TextUtils.isEmpty(toastView.config.content)) {
                        View toastLayout = LayoutInflater.from(toastView.context)
                                .inflate(toastView.resources.layout().idOf("__naga__reward_toast_notice_0"), toastView);
                        // It slides down from 1.8 of its height above its place over 500 ms,
                        // mirroring the slide-up in hideNoticeToast.
                        Animation showAnimation = new TranslateAnimation(
                                Animation.RELATIVE_TO_SELF, 0.0F,
                                Animation.RELATIVE_TO_SELF, 0.0F,
                                Animation.RELATIVE_TO_SELF, -1.8F,
                                Animation.RELATIVE_TO_SELF, 0.0F);
                        showAnimation.setDuration(500);
                        showAnimation.setFillAfter(true);
                        showAnimation.setAnimationListener(new ToastShowAnimationListener(toastView));
                        toastView.startAnimation(showAnimation);
                        ImageView logoImage = (ImageView) toastLayout.findViewById(toastView.resources.id().idOf("msg_logo"));
                        ImageLoader logoLoader = new ImageLoader(toastView.context);
                        logoLoader.url = toastView.config.iconUrl;
                        logoLoader.into(logoImage);
                        ((TextView) toastLayout.findViewById(toastView.resources.id().idOf("msg_source")))
                                .setText(toastView.config.source);
                        ((TextView) toastLayout.findViewById(toastView.resources.id().idOf("msg_time")))
                                .setText(toastView.config.time);
                        ((TextView) toastLayout.findViewById(toastView.resources.id().idOf("msg_content")))
                                .setText(toastView.config.content);
                        toastView.setOnClickListener(new ToastClickListener(toastView));
                        toastView.setOnTouchListener(new ToastTouchListener(toastView));
                    } else {
                        toastView.setVisibility(View.GONE);
                    }
                } else {
                    toastView.setVisibility(View.GONE);
                }
                // The toast spans the width, 12 dp from each side and 40 dp from the top.
                FrameLayout.LayoutParams toastLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                toastLp.setMargins(AdsUtils.dpToPx(12.0F, context),
                        AdsUtils.dpToPx(40.0F, context),
                        AdsUtils.dpToPx(12.0F, context),
                        0);
                toastLp.gravity = Gravity.TOP;
                addView(noticeToast, toastLp);
            }
        }

        RewardToastBar barConfig = adItem.content.barConfig;
        // Bar conditions mirror the toast conditions. Building also stops once the landing panel
        // has started (endCardState above 0) or when the layout style is 1.
        if (barConfig != null && barConfig.delaySeconds >= 0 && barConfig.durationSeconds > 0) {
            if (barPresenter != null) {
                // Once barRepeatCount runs out, dismissToasts is called on every later tick.
                // barPresenter is not cleared, so the bar is never built a second time.
                if (barRepeatCount-- <= 0) {
                    dismissToasts();
                }
            }

            if (barDelay-- <= 0 && barPresenter == null && adItem.content.layoutStyle != 1 && endCardState <= 0) {
                barPresenter = new RewardBarPresenter(context, reportContext);
                barPresenter.listener = new RewardStateListener(this);
                barPresenter.parent = this;
                // The presenter's fields are checked before building; if any is missing,
                // barPresenter stays set but empty, so nothing is built on later ticks.
                boolean ready = barPresenter.context != null && barPresenter.listener != null
                        && barPresenter.session != null && barPresenter.session.adItem != null
                        && barPresenter.session.adItem.content != null
                        && barPresenter.session.adItem.content.barConfig != null;
                if (ready) {
                    int style = barPresenter.session.adItem.content.barConfig.style;
                    // Styles 1 and 2 use a separate dialog window; every other style inlines a
                    // RewardBarView at the bottom of this view.
                    if (style != 1 && style != 2) {
                        RewardBarView barView = new RewardBarView(barPresenter.context, null, 0);
                        barPresenter.barView = barView;
                        barView.session = barPresenter.session;
                        barView.listener = barPresenter.listener;
                        barView.config = barPresenter.session.adItem.content.barConfig;
                        // A pre-draw listener is registered only while the view tree observer is
                        // alive.
                        if (barView.getViewTreeObserver().isAlive()) {
                            barView.getViewTreeObserver()
                                    .addOnPreDrawListener(new RewardBarPreDrawListener(barView));
                        }
                        View barLayout = LayoutInflater.from(barView.context)
                                .inflate(barView.resources.layout().idOf("__naga__reward_toast_bar_0"), barView);
                        ImageView toastClose = (ImageView) barLayout.findViewById(barView.resources.id().idOf("toast_close"));
                        // The bar's close icon is shown only when the config allows it; otherwise
                        // it keeps the layout's default visibility.
                        if (barView.config.showClose) {
                            toastClose.setVisibility(View.VISIBLE);
                            toastClose.setImageBitmap(Icons.TOAST_CLOSE.getBitmap());
                            toastClose.setOnClickListener(new RewardBarCloseListener(barView));
                        }
                        AdItem barItem = barView.session.adItem;
                        ImageView barIcon = (ImageView) barLayout.findViewById(barView.resources.id().idOf("icon_image"));
                        ImageLoader barIconLoader = new ImageLoader(barView.context);
                        barIconLoader.url = barItem.content.iconUrl;
                        barIconLoader.into(barIcon);
                        FrameLayout ctaContainer = (FrameLayout) barLayout.findViewById(barView.resources.id()
                                .idOf("progress_btn_container"));
                        ProgressButton ctaButton = new ProgressButton(barView.context);
                        ctaContainer.addView(ctaButton, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                        ctaButton.setClickable(false);
                        ctaButton.setEllipsize(TextUtils.TruncateAt.END);
                        ctaButton.setGravity(Gravity.CENTER);
                        ctaButton.setLines(1);
                        int ctaPadding = AdsUtils.dpToPx(5.0F, barView.context);
                        ctaButton.setPadding(ctaPadding, ctaPadding, ctaPadding, ctaPadding);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            ctaButton.setStateListAnimator(null);
                        }
                        ctaButton.setAllCaps(false);
                        ctaButton.setBackgroundResource(barView.resources.drawable().idOf("__naga__reward_bar_cta_bg_1"));
                        ctaButton.setTextColor(Color.parseColor("#FF8F5C19"));
                        ctaButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.5F);
                        ctaButton.setProgressColors(new int[] {-8324, -1135558});
                        ctaButton.setProgressTextColor(-7381991);
                        ctaButton.setCornerRadius(AdsUtils.dpToPx(6.5F, barView.context));
                        ctaButton.setText(barItem.content.buttonText);
                        ctaButton.setOnTouchListener(new RewardBarTouchListener(barView));
                        // The CTA controller and its click listener are attached once per bar
                        // view; release and cancelBarAnimations reach the controller through
                        // barView.
                        if (barView.ctaController == null) {
                            ctaButton.setOnClickListener(new RewardBarCtaClickListener(barView, barItem, ctaButton));
                            barView.ctaController = new CtaController(barView.context, barView.session, barItem);
                            barView.ctaController.bindWithProgress(ctaButton,
                                    new RewardBarProgressListener(barView, ctaButton, barItem));
                        }
                        ((TextView) barLayout.findViewById(barView.resources.id().idOf("title")))
                                .setText(barItem.content.title);
                        ((TextView) barLayout.findViewById(barView.resources.id().idOf("desc")))
                                .setText(barItem.content.description);
                        ((FrameLayout) barLayout.findViewById(barView.resources.id().idOf("ad_label_container")))
                                .addView(new AdLabelView(barView.context, null, 0),
                                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        if (barItem.content.rating > 0.0F) {
                            FrameLayout ratingContainer = (FrameLayout) barLayout.findViewById(barView.resources.id()
                                    .idOf("rating_container"));
                            RatingView ratingView = new RatingView(barView.context, null, 0);
                            ratingContainer.addView(ratingView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                            ratingContainer.setVisibility(View.VISIBLE);
                            ratingView.setVisibility(View.VISIBLE);
                            ratingView.setRating(barItem.content.rating);
                            ratingView.setTint(-17584);
                        }
                        if (!TextUtils.isEmpty(barItem.content.installCount)) {
                            TextView installedNumText = (TextView) barLayout.findViewById(barView.resources.id().idOf("installed_num"));
                            installedNumText.setVisibility(View.VISIBLE);
                            installedNumText.setText("(" + barItem.content.installCount + ")");
                        }
                        barView.setOnClickListener(new RewardBarClickListener(barView));
                        barView.setOnTouchListener(new RewardBarTouchListener(barView));
                        // The bar grows from its centre and fades in over 500 ms; fillAfter keeps
                        // the final frame.
                        ScaleAnimation scaleAnimation = new ScaleAnimation(0.0F, 1.0F, 0.0F, 1.0F,
                                Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
                        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0F, 1.0F);
                        AnimationSet animationSet = new AnimationSet(true);
                        animationSet.addAnimation(scaleAnimation);
                        animationSet.addAnimation(alphaAnimation);
                        animationSet.setDuration(500);
                        animationSet.setFillAfter(true);
                        barView.startAnimation(animationSet);
                        // Bottom-aligned, 15.5 dp from the sides and 12 dp from the bottom.
                        FrameLayout.LayoutParams barLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                        barLp.setMargins(AdsUtils.dpToPx(15.5F, barPresenter.context), 0,
                                AdsUtils.dpToPx(15.5F, barPresenter.context),
                                AdsUtils.dpToPx(12.0F, barPresenter.context));
                        barLp.gravity = Gravity.BOTTOM;
                        barPresenter.parent.addView(barPresenter.barView, barLp);
                    } else {
                        RewardBarDialog dialogView = new RewardBarDialog(barPresenter.context);
                        barPresenter.dialog = dialogView;
                        dialogView.session = barPresenter.session;
                        dialogView.listener = barPresenter.listener;
                        dialogView.config = barPresenter.session.adItem.content.barConfig;
                        // Example at density 2 on a 1080 px screen: maxWidth 1080 - 62 = 1018; a
                        // widthRatio of 0.9 gives a content width of 916.
                        dialogView.maxWidth = AdsUtils.getScreenWidth(dialogView.context)
                                - AdsUtils.dpToPx(15.5F, dialogView.context) * 2;
                        dialogView.contentWidth = (int) (dialogView.maxWidth * dialogView.config.widthRatio);
                        try {
                            // The dialog is shown only for an Activity context that is not
                            // finishing or destroyed. isDestroyed exists from API 17, so older
                            // devices check only isFinishing. Any failure while showing is
                            // swallowed.
                            if (dialogView.context instanceof Activity) {
                                Activity hostActivity = (Activity) dialogView.context;
                                if (!hostActivity.isFinishing()
                                        && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1
                                        || !hostActivity.isDestroyed())) {
                                    dialogView.show();
                                }
                            }
                        } catch (Throwable ex) {
                            // Ignored
                        }
                    }
                }
            }
        }

        // The counter is decremented only while the setting is positive, because of the short
        // circuit. Example: 3000 ms gives 3, checked as 3, 2, 1 and then 0, so the bar appears on
        // the fourth processed tick.
        if (adItem.settings.getInt("video_bar_appear_time") > 0 && barAppearSeconds-- <= 0) {
            showBottomBar();
        }

        String leftCount = String.valueOf(deltaSec);
        AdMedia content = adItem.content;
        int rewardSeconds = content.rewardSetting.seconds;
        SpannableStringBuilder builder;
        // No reward timer. With skipTime 0 or below, only the countdown shows, and
        // closeClickListener ignores state 0, so the header offers no close until the video ends
        // or fails.
        if (rewardSeconds <= -1) {
            int skipTime = content.skipTime;
            if (skipTime <= 0) {
                updateCloseState(0, leftCount, "");
                return;
            }
            // A skip shorter than the video counts skipCountdown down. With reward text, the
            // header shows the prompt and then "已获得" in state 1 once it runs out. Without reward
            // text it keeps the plain countdown. The reward is marked when skipCountdown reaches 0
            // or below.
            if (skipTime < totalSec) {
                if (!TextUtils.isEmpty(rewardText)) {
                    if (skipCountdown <= 0) {
                        updateCloseState(1, "", buildRewardText("", "已获得" + rewardText));
                        if (!rewardDone) {
                            markRewardDone(true);
                        }
                        return;
                    }
                    builder = buildRewardText("秒后可获得", rewardText);
                    updateCloseState(2, String.valueOf(skipCountdown), builder);
                    skipCountdown--;
                    return;
                }
                if (skipCountdown <= 0) {
                    updateCloseState(0, leftCount, "");
                    if (!rewardDone) {
                        markRewardDone(true);
                    }
                    return;
                }
                updateCloseState(0, leftCount, "");
                skipCountdown--;
                return;
            }
            // A skip as long as the video leaves the countdown alone, or with reward text falls
            // through to the prompt at the end.
            if (TextUtils.isEmpty(rewardText)) {
                updateCloseState(0, leftCount, "");
                return;
            }
        } else {
            // A zero reward timer lets the header offer closing from the start in most cases.
            if (rewardSeconds == 0) {
                int skipTime = content.skipTime;
                if (skipTime == 0) {
                    if (TextUtils.isEmpty(rewardText)) {
                        updateCloseState(4, "", "");
                        return;
                    }
                } else {
                    // A negative skipTime shows the obtained text or the plain close button. The
                    // reward is not marked here; for skipTime -1 the close tap marks it.
                    if (skipTime <= -1) {
                        if (!TextUtils.isEmpty(rewardText)) {
                            updateCloseState(3, "", buildRewardText("", "已获得" + rewardText));
                            return;
                        }
                        updateCloseState(4, "", "");
                        return;
                    }
                    // A skip shorter than the video uses state 6, so close is already tappable
                    // while the skip countdown runs; the reward is marked when it runs out.
                    if (skipTime < totalSec) {
                        if (!TextUtils.isEmpty(rewardText)) {
                            if (skipCountdown <= 0) {
                                updateCloseState(3, "", buildRewardText("", "已获得" + rewardText));
                                if (!rewardDone) {
                                    markRewardDone(true);
                                }
                                return;
                            }
                            SpannableStringBuilder countdownText = buildRewardText("秒后可获得", rewardText);
                            updateCloseState(6, String.valueOf(skipCountdown), countdownText);
                            skipCountdown--;
                            return;
                        }
                        if (skipCountdown <= 0 && !rewardDone) {
                            markRewardDone(true);
                        }
                        updateCloseState(4, "", "");
                        skipCountdown--;
                        return;
                    }
                    // A skip at least as long as the video shows state 6 with the remaining
                    // seconds, or the plain close button without reward text.
                    if (TextUtils.isEmpty(rewardText)) {
                        updateCloseState(4, "", "");
                        return;
                    }
                }
                updateCloseState(6, leftCount, buildRewardText("秒后可获得", rewardText));
                return;
            }
            // A reward timer shorter than the video. The branches below combine it with skipTime.
            if (rewardSeconds < totalSec) {
                int skipTime = content.skipTime;
                int remaining;
                // With no skip delay, reward text shows the prompt with the remaining seconds, in
                // state 2 while rewardCountdown is positive and in state 6 afterwards. Without
                // reward text, rewardCountdown counts down toward the close button.
                if (skipTime == 0) {
                    if (!TextUtils.isEmpty(rewardText)) {
                        if (rewardCountdown <= 0) {
                            updateCloseState(6, leftCount, buildRewardText("秒后可获得", rewardText));
                            return;
                        }
                        updateCloseState(2, leftCount, buildRewardText("秒后可获得", rewardText));
                        rewardCountdown--;
                        return;
                    }
                    remaining = rewardCountdown;
                    if (remaining <= 0) {
                        updateCloseState(4, "", "");
                        return;
                    }
                } else if (skipTime <= -1) {
                    if (!TextUtils.isEmpty(rewardText)) {
                        if (rewardCountdown <= 0) {
                            updateCloseState(3, "", buildRewardText("", "已获得" + rewardText));
                            return;
                        }
                        SpannableStringBuilder countdownText = buildRewardText("秒后可获得", rewardText);
                        updateCloseState(2, String.valueOf(rewardCountdown), countdownText);
                        rewardCountdown--;
                        return;
                    }
                    remaining = rewardCountdown;
                    if (remaining <= 0) {
                        updateCloseState(4, "", "");
                        return;
                    }
                } else {
                    if (skipTime <= totalSec) {
                        // Skip at least as long as the reward. Example: reward 5, skip 10, video
                        // 15 s. Ticks 1 to 5 show 10 down to 6 in state 2. Ticks 6 to 10 show 5
                        // down to 1 in state 6 with close enabled. Tick 11 marks the reward and
                        // shows state 3.
                        if (skipTime >= rewardSeconds) {
                            if (!TextUtils.isEmpty(rewardText)) {
                                if (rewardCountdown <= 0) {
                                    if (skipCountdown <= 0) {
                                        if (!rewardDone) {
                                            markRewardDone(true);
                                        }
                                        updateCloseState(3, "", buildRewardText("", "已获得" + rewardText));
                                        return;
                                    }
                                    SpannableStringBuilder countdownText = buildRewardText("秒后可获得", rewardText);
                                    updateCloseState(6, String.valueOf(skipCountdown), countdownText);
                                    skipCountdown--;
                                    return;
                                }
                                SpannableStringBuilder countdownText = buildRewardText("秒后可获得", rewardText);
                                updateCloseState(2, String.valueOf(skipCountdown), countdownText);
                                rewardCountdown--;
                                skipCountdown--;
                                return;
                            }
                            int countdown = rewardCountdown;
                            if (countdown <= 0) {
                                if (skipCountdown <= 0 && !rewardDone) {
                                    markRewardDone(true);
                                }
                                updateCloseState(4, "", "");
                                skipCountdown--;
                                return;
                            }
                            updateCloseState(2, String.valueOf(countdown), "秒后可关闭");
                            rewardCountdown--;
                            skipCountdown--;
                            return;
                        }
                        // Skip shorter than the reward. Once skipCountdown runs out, the reward is
                        // marked and "已获得" shows in state 1 while rewardCountdown keeps counting.
                        // When that also runs out, state 3 adds the close icon.
                        if (!TextUtils.isEmpty(rewardText)) {
                            if (skipCountdown <= 0) {
                                SpannableStringBuilder gainedText = buildRewardText("", "已获得" + rewardText);
                                if (rewardCountdown <= 0) {
                                    updateCloseState(3, "", gainedText);
                                    return;
                                }
                                if (!rewardDone) {
                                    markRewardDone(true);
                                }
                                updateCloseState(1, "", gainedText);
                                rewardCountdown--;
                                return;
                            }
                            SpannableStringBuilder countdownText = buildRewardText("秒后可获得", rewardText);
                            updateCloseState(2, String.valueOf(skipCountdown), countdownText);
                            skipCountdown--;
                            rewardCountdown--;
                            return;
                        }
                        // Without reward text the header shows rewardCountdown with "秒后可关闭". The
                        // reward is marked once the skip has run out, and the plain close button
                        // appears once both have.
                        if (skipCountdown <= 0) {
                            if (rewardCountdown <= 0) {
                                updateCloseState(4, "", "");
                                return;
                            }
                            if (!rewardDone) {
                                markRewardDone(true);
                            }
                        }
                        updateCloseState(2, String.valueOf(rewardCountdown), "秒后可关闭");
                        skipCountdown--;
                        rewardCountdown--;
                        return;
                    }
                    // A skip longer than the video falls back to the same handling as a zero skip.
                    if (!TextUtils.isEmpty(rewardText)) {
                        if (rewardCountdown <= 0) {
                            updateCloseState(6, leftCount, buildRewardText("秒后可获得", rewardText));
                            return;
                        }
                        updateCloseState(2, leftCount, buildRewardText("秒后可获得", rewardText));
                        rewardCountdown--;
                        return;
                    }
                    remaining = rewardCountdown;
                    if (remaining <= 0) {
                        updateCloseState(4, "", "");
                        return;
                    }
                }
                // Shared tail for the no-text cases: shows the remaining reward seconds with
                // "秒后可关闭" and counts down.
                updateCloseState(2, String.valueOf(remaining), "秒后可关闭");
                rewardCountdown--;
                return;
            }
            // A reward timer at least as long as the video. Only a skip shorter than the video
            // matters; it is counted like the no-reward-timer case.
            int skipTime = content.skipTime;
            if (skipTime > 0 && skipTime < totalSec) {
                if (!TextUtils.isEmpty(rewardText)) {
                    if (skipCountdown <= 0) {
                        updateCloseState(1, "", buildRewardText("", "已获得" + rewardText));
                        if (!rewardDone) {
                            markRewardDone(true);
                        }
                        return;
                    }
                    builder = buildRewardText("秒后可获得", rewardText);
                    updateCloseState(2, String.valueOf(skipCountdown), builder);
                    skipCountdown--;
                    return;
                }
                // Without reward text, an expired skip marks the reward and returns without
                // changing the header, so the last countdown stays shown.
                if (skipCountdown <= 0) {
                    if (!rewardDone) {
                        markRewardDone(true);
                    }
                    return;
                }
                updateCloseState(0, leftCount, "");
                skipCountdown--;
                return;
            }
            // Otherwise the header shows the remaining seconds with the close-wait text, or with
            // the reward prompt when there is reward text.
            if (TextUtils.isEmpty(rewardText)) {
                updateCloseState(2, leftCount, "秒后可关闭");
                return;
            }
        }
        updateCloseState(2, leftCount, buildRewardText("秒后可获得", rewardText));
    }

    public final void showBottomBar() {
        // The bar appears only when it is not already visible, the end card is not showing, and
        // the appear setting is not negative; repeated calls from the tick handler therefore do
        // nothing.
        if (bottomBar != null && bottomBar.getVisibility() != View.VISIBLE && !endCardShown
                && adItem.settings.getInt("video_bar_appear_time") >= 0) {
            bottomBar.setVisibility(View.VISIBLE);
            // Slides up from one bar height below its place over 500 ms.
            TranslateAnimation translateAnimation = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 1,
                    Animation.RELATIVE_TO_SELF, 0);
            translateAnimation.setFillAfter(true);
            translateAnimation.setDuration(500);
            bottomBar.startAnimation(translateAnimation);
        }
    }

    public final void hideBottomBar() {
        if (bottomBar != null && bottomBar.getVisibility() != View.GONE) {
            // Slides down by its own height while being set GONE at once; fillAfter false leaves
            // no drawn copy behind.
            TranslateAnimation translateAnimation = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 1);
            translateAnimation.setFillAfter(false);
            translateAnimation.setDuration(500);
            bottomBar.startAnimation(translateAnimation);
            bottomBar.setVisibility(View.GONE);
        }
    }

    public final void markRewardDone(boolean hasReward) {
        // The flag is set before the callback runs, so a re-entrant call made from onRewardResult
        // already sees rewardDone.
        rewardDone = true;
        if (callback instanceof EndCardCallback) {
            ((EndCardCallback) callback).onRewardResult(hasReward);
        }
    }

    /**
     * What the close confirmation dialog acts on.
     */
    public static class CloseDialogListener implements RewardCloseDialog.DialogListener {
        public final RewardVideoView2 rewardView;

        public CloseDialogListener(RewardVideoView2 rewardView) {
            this.rewardView = rewardView;
        }
    }
}
