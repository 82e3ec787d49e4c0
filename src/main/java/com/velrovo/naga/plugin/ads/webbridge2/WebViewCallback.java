package com.velrovo.naga.plugin.ads.webbridge2;

public interface WebViewCallback {

    /**
     * mraid close
     */
    void onClose();

    /**
     * send event
     */
    void onEvent(String action, String extras);

    /**
     * click-through, or a link opened right after a touch
     */
    void onUrlClick(String url, String area);

    void onWebLoaded();

    /**
     * call-to-action click
     */
    void onCtaClick(String area);

    /**
     * notice click from the page
     */
    void onClickNotice();

    /**
     * the loaded page is on screen now
     */
    void onPageVisible();
}
