/*
 * General-purpose ad page view with JavaScript on and mixed content blocked. It loads content
 * stored by setHtml when load is called and forwards page events, mraid and naga commands, and
 * errors to a WebViewCallback. A link that opens within one second of a touch, timed by
 * ClickWebView's onTouchEvent through ClickDetector, is reported as a URL click. A pre-draw
 * listener calls onPageVisible once after onPageFinished, and detaching schedules destroy one
 * second later unless the view is attached again first.
 */
package com.velrovo.naga.plugin.ads.webbridge2;

import android.content.Context;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.ViewTreeObserver;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.velrovo.naga.plugin.ads.common.UiHandler;
import com.velrovo.naga.plugin.ads.icons.MimeUtils;
import com.velrovo.naga.plugin.ads.icons.ViewUtils;

public class PageWebView extends ClickWebView {
    /**
     * May be null; every forwarding path checks it before calling.
     */
    public WebViewCallback listener;
    public boolean destroyed;
    public boolean visible;

    /**
     * setHtml sets baseUrl to empty; html may hold either markup or a URL, and load tells them
     * apart.
     */
    public String baseUrl, html;
    /**
     * Written by ClickWebView on each ACTION_UP and cleared to 0 when a link consumes it; 0 means
     * no pending touch.
     */
    public long lastClickTime;
    public boolean attached;

    /**
     * Links ClickWebView's touch handling back to this view; onTouchEvent casts the detector to
     * this class to reach owner.
     */
    public static class ClickDetector implements OnClickDetector {
        final PageWebView owner;

        ClickDetector(PageWebView owner) {
            this.owner = owner;
        }
    }

    public PageWebView(Context context) {
        super(context);

        // initWebView must run first because it installs the click detector; the visibility
        // listener is registered at construction, before any load.
        initWebView();
        initWebViewClient();
        initVisibilityListener();
    }

    private void initWebView() {
        getSettings().setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        applyDefaults();
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
        setOnClickDetector(new ClickDetector(this));
    }

    private void initVisibilityListener() {
        if (getViewTreeObserver().isAlive()) {
            getViewTreeObserver().addOnPreDrawListener(
                    new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            // Once destroyed, the listener unregisters itself, but the rest of
                            // this pass still runs.
                            if (destroyed && getViewTreeObserver().isAlive()) {
                                getViewTreeObserver().removeOnPreDrawListener(this);
                            }
                            // visible is set only by onPageFinished, so nothing is reported before
                            // the first page finishes.
                            if (visible) {
                                if (ViewUtils.isVisible(PageWebView.this, 1, 1)) {
                                    if (listener != null) {
                                        listener.onPageVisible();
                                    }
                                    if (getViewTreeObserver().isAlive()) {
                                        getViewTreeObserver().removeOnPreDrawListener(this);
                                    }
                                }
                            }
                            return true;
                        }
                    }
            );
        }
    }

    private void initWebViewClient() {
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // onPageFinished can fire more than once, and each call sends another loaded event
                // with a fresh elapsedRealtime timestamp.
                visible = true;
                PageWebView.forwardEvent(PageWebView.this, "loaded", String.valueOf(SystemClock.elapsedRealtime()));
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                PageWebView.forwardEvent(PageWebView.this, "html_load_error", String.valueOf(errorCode));
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // The default handling cancels the request; the event is sent only when an error
                // object is present.
                super.onReceivedSslError(view, handler, error);
                if (error != null) {
                    PageWebView.forwardEvent(PageWebView.this, "html_ssl_error", String.valueOf(error.getPrimaryError()));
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
                                listener.onClose();
                            }
                            return true;
                        }
                        // mraid commands other than close fall back to default navigation.
                        return super.shouldOverrideUrlLoading(view, url);
                    } else if ("naga".equals(scheme)) {
                        if ("clickthrough".equals(command)) {
                            if (listener != null) {
                                listener.onUrlClick(null, uri.getQueryParameter("area"));
                            }
                            return true;
                        } else if ("clickcta".equals(command)) {
                            if (listener != null) {
                                listener.onCtaClick(uri.getQueryParameter("area"));
                            }
                            return true;
                        } else if ("webloaded".equals(command)) {
                            if (listener != null) {
                                listener.onWebLoaded();
                            }
                            return true;
                        } else if ("click_notice".equals(command)) {
                            if (listener != null) {
                                listener.onClickNotice();
                            }
                            return true;
                        } else {
                            // Unknown naga commands are consumed silently, so they never navigate.
                            return true;
                        }
                    } else if (lastClickTime != 0 && System.currentTimeMillis() - lastClickTime < 1000 && MimeUtils.isUrl(url)) {
                        // a link opened within a second of a touch counts as a click
                        lastClickTime = 0;
                        // Example: a touch ends at 10000 ms and a URL load starts at 10400 ms; 400
                        // is below 1000, so this is a click. lastClickTime is already 0 here, so a
                        // second load without a new touch takes the default path.
                        if (listener != null) {
                            listener.onUrlClick(url, null);
                        }
                        return true;
                    }
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
    }

    /**
     * True only once a page has finished loading and the view passes the on-screen check.
     */
    public boolean getWebVisibility() {
        return visible && ViewUtils.isVisible(this, 1, 1);
    }

    /**
     * Each call resets baseUrl to empty; it returns this so load can be chained.
     */
    public PageWebView setHtml(String html) {
        this.baseUrl = "";
        this.html = html;
        return this;
    }

    /**
     * A URL string is loaded directly, an empty value falls back to loading baseUrl, and anything
     * else is loaded as inline HTML with baseUrl as its base.
     */
    public PageWebView load() {
        if (MimeUtils.isUrl(html)) {
            loadUrl(html);
        } else {
            if (TextUtils.isEmpty(html)) {
                loadUrl(baseUrl);
            } else {
                loadDataWithBaseURL(baseUrl, html, "text/html", "UTF-8", "");
            }
        }

        return this;
    }

    /**
     * Runs one second after a detach and destroys only if the view was not attached again and is
     * not already destroyed.
     */
    public Runnable destroyWhenDetached = new Runnable() {
        @Override
        public void run() {
            if (!attached && !destroyed) {
                destroy();
            }
        }
    };

    @Override
    public void destroy() {
        try {
            // The flag is set before super.destroy, so the pre-draw listener and
            // destroyWhenDetached see it even if destroy throws, and any throwable is dropped.
            destroyed = true;
            super.destroy();
        } catch (Throwable ignored) {}
    }

    /**
     * With no listener the event is dropped.
     */
    public static void forwardEvent(PageWebView webView, String event, String extras) {
        if (webView.listener != null) {
            webView.listener.onEvent(event, extras);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        // Example: detach at t and reattach at t+500 ms; this cancels the pending destroy, so the
        // view survives.
        UiHandler.removeCallbacks(destroyWhenDetached);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;
        UiHandler.postDelayed(destroyWhenDetached, 1000);
    }
}
