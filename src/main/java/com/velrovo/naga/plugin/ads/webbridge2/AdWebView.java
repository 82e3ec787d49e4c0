package com.velrovo.naga.plugin.ads.webbridge2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.ViewTreeObserver;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.velrovo.naga.ads.DislikeInteractionCallback;
import com.velrovo.naga.plugin.ads.common.BaseWebView;
import com.velrovo.naga.plugin.ads.common.bridge.DownloadEventReporter;
import com.velrovo.naga.plugin.ads.common.bridge.JsMessenger;
import com.velrovo.naga.plugin.ads.icons.MimeUtils;
import com.velrovo.naga.plugin.ads.icons.ViewUtils;
import com.velrovo.naga.plugin.ads.core.loader.AdLoader;
import com.velrovo.naga.plugin.ads.creative.reward.download.EndCardDownloadController;
import com.velrovo.naga.plugin.ads.core.ui.express.AdController;
import com.velrovo.naga.plugin.ads.core.ui.express.ExpressAd;
import com.velrovo.naga.plugin.ads.model.bean.AdMedia;

/**
 * There is no (Context, AttributeSet) constructor, so this view can only be built in code, never
 * inflated from a layout.
 */
@SuppressLint("ViewConstructor")
public class AdWebView extends BaseWebView {

    /**
     * Declared as the empty AdWebViewListener, but every use casts it to
     * AdController.WebEventListener, so any other implementation throws ClassCastException at the
     * first event.
     */
    public AdWebViewListener listener;
    public ViewState viewState;
    /**
     * Set by the first notifyLoadFinished call; later successes or errors skip the render
     * callback.
     */
    public boolean notified = false;
    /**
     * Set in this class only when progress first reaches 100; preDrawListener does nothing until
     * it is true.
     */
    public boolean pageLoaded = false;

    @SuppressLint("SetJavaScriptEnabled")
    public AdWebView(Context context, AdWebViewListener listener) {
        super(context);

        // Lets the creative start media without a user touch; the setting is applied only from API
        // 17 on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            getSettings().setMediaPlaybackRequiresUserGesture(false);
        }

        disallowMixedContent();
        getSettings().setJavaScriptEnabled(true);
        applyDefaults();
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
        setupWebClients();
        setBackgroundColor(Color.TRANSPARENT);

        this.listener = listener;
        // The bridge and the attach hooks share this object, so get_view_state reflects the last
        // attach or detach; before the first attach the state is null and the page receives
        // {"state": "null"}.
        this.viewState = new ViewState(this);
        addJavascriptInterface(new JsBridge(viewState), "nagabridge");
    }

    public void disallowMixedContent() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (viewState != null) {
            viewState.state = "attached";
            // Pushes the new state to the page under the action view_state_changed, so the script
            // does not have to poll get_view_state.
            viewState.bridge.send("{\"state\": \"attached\"}", "view_state_changed");
        }
    }

    @Override
    public void onDetachedFromWindow() {
        if (viewState != null) {
            viewState.state = "detached";
            viewState.bridge.send("{\"state\": \"detached\"}", "view_state_changed");
        }
        super.onDetachedFromWindow();
    }

    /**
     * A URL goes through the loadUrl override, which registers the pre-draw listener itself; any
     * other string is loaded as inline HTML and the listener is registered here.
     */
    public void loadContent(String html) {
        if (MimeUtils.isUrl(html)) {
            loadUrl(html);
        } else {
            super.loadData(html, "text/html", "UTF-8");

            if (getViewTreeObserver().isAlive()) {
                getViewTreeObserver().addOnPreDrawListener(preDrawListener);
            }
        }
    }

    @Override
    public void loadUrl(String url) {
        super.loadUrl(url);
        // The listener is added after every load request, so visibility is checked again for each
        // new page.
        if (getViewTreeObserver().isAlive()) {
            getViewTreeObserver().addOnPreDrawListener(preDrawListener);
        }
    }

    public final void setupWebClients() {
        setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Because notifyLoadFinished runs only once, an error that follows a progress of
                // 100 still records html_load_error but no longer changes the render result that
                // was already reported as success.
                notifyLoadFinished(false);
                if (listener != null) {
                    ((AdController.WebEventListener) listener).owner.reportContext
                            .recordEvent("html_load_error", String.valueOf(errorCode));
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // The default WebViewClient handling cancels the request, so the page is treated
                // as a failed load.
                super.onReceivedSslError(view, handler, error);
                notifyLoadFinished(false);
                if (listener != null && error != null) {
                    ((AdController.WebEventListener) listener).owner.reportContext
                            .recordEvent("html_ssl_error", String.valueOf(error.getPrimaryError()));
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (!TextUtils.isEmpty(url)) {
                    Uri uri = Uri.parse(url);
                    String scheme = uri.getScheme();
                    String command = uri.getHost();
                    if ("mraid".equals(scheme)) {
                        if ("close".equals(command)) {
                            if (listener != null) {
                                DislikeInteractionCallback dislikeCallback = ((ExpressAd.InteractionListener)
                                        ((AdController.WebEventListener) listener).owner.interactionListener).owner.dislikeCallback;
                                if (dislikeCallback != null) {
                                    // Treats closing from the page as a dislike choice with index
                                    // -1 and a fixed label; the chained casts require the
                                    // controller's interactionListener to be an
                                    // ExpressAd.InteractionListener.
                                    dislikeCallback.onSelected(-1, "\u70b9\u51fb\u5173\u95ed");
                                }
                            }
                            return true;
                        }
                        // Any mraid command other than close falls back to default navigation.
                        return super.shouldOverrideUrlLoading(view, url);
                    } else if ("naga".equals(scheme)) {
                        if ("clickthrough".equals(command)) {
                            if (listener != null) {
                                // A plain click-through passes false and no area; clickcta below
                                // passes true and the area from the query, which is null when the
                                // parameter is missing.
                                AdController.handleClick(((AdController.WebEventListener) listener).owner, false, null);
                            }
                            return true;
                        } else if ("clickcta".equals(command)) {
                            String area = uri.getQueryParameter("area");
                            if (listener != null) {
                                AdController.handleClick(((AdController.WebEventListener) listener).owner, true, area);
                            }
                            return true;
                        } else if ("webloaded".equals(command)) {
                            if (listener != null) {
                                AdController controller = ((AdController.WebEventListener) listener).owner;
                                // download progress is pushed to the page only for download-type ads
                                if (controller.downloadController == null) {
                                    AdMedia media = controller.adItem.content;
                                    int interactionType = media.interactionType;
                                    // Example: interactionType 2 with a non-empty downloadUrl
                                    // creates a controller; interactionType 4 or an empty URL
                                    // creates none. The null check above keeps repeated webloaded
                                    // messages from building a second one.
                                    if (interactionType >= 1 && interactionType <= 3 && !TextUtils.isEmpty(media.downloadUrl)) {
                                        // Progress events reach the page through DownloadReporter,
                                        // then DownloadEventReporter, then a JsMessenger bound to
                                        // the controller's web view.
                                        DownloadReporter reporter = new DownloadReporter(
                                                new DownloadEventReporter(new JsMessenger(controller.webView)));
                                        controller.downloadController = new EndCardDownloadController(controller.context, reporter, controller.reportContext);
                                    }
                                }
                                // Colors are resent every time the page reports webloaded, so a
                                // reloaded page gets them again.
                                if (controller.colorConfig != null) {
                                    new JsMessenger(controller.webView)
                                            .send(controller.colorConfig.toString(), "set_color_message");
                                }
                            }
                            return true;
                        }
                        // Unknown naga commands are not consumed here and fall back to default
                        // navigation.
                        return super.shouldOverrideUrlLoading(view, url);
                    }
                }

                return super.shouldOverrideUrlLoading(view, url);
            }
        });

        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Progress can reach 100 more than once, for example on a reload; pageLoaded keeps
                // the success report to the first time.
                if (newProgress >= 100) {
                    if (!pageLoaded) {
                        pageLoaded = true;
                        notifyLoadFinished(true);
                    }
                }
            }
        });
    }

    /**
     * Reports the first outcome only; a success also records a loaded event stamped with
     * SystemClock.elapsedRealtime, and failures reach the render callback with false.
     */
    public void notifyLoadFinished(boolean success) {
        if (!notified) {
            notified = true;
            if (listener != null) {
                AdController.WebEventListener eventListener = (AdController.WebEventListener) listener;
                if (success) {
                    eventListener.owner.reportContext
                            .recordEvent("loaded", String.valueOf(SystemClock.elapsedRealtime()));
                }
                // The callback, when present, must be an AdLoader.RenderListener.
                AdController.RenderCallback callback = eventListener.callback;
                if (callback != null) {
                    ((AdLoader.RenderListener) callback).onRenderResult(success);
                }
            }
        }
    }

    /**
     * Empty marker type; the code relies on the concrete class behind it, not on any method.
     */
    public interface AdWebViewListener {
    }

    /**
     * Checks on every frame and removes itself only once the page has loaded and the view is
     * visible, so onWebVisible fires at most once per registration.
     */
    public ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
        @Override
        public boolean onPreDraw() {
            if (pageLoaded) {
                if (ViewUtils.isVisible(AdWebView.this, 1, 1)) {
                    if (listener != null) {
                        ((AdController.WebEventListener) listener).owner.onWebVisible();
                    }
                    if (getViewTreeObserver().isAlive()) {
                        getViewTreeObserver().removeOnPreDrawListener(this);
                    }
                }
            }

            // Returning true never cancels the frame; the listener only observes drawing.
            return true;
        }
    };
}
