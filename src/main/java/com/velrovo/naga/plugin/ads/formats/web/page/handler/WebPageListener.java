package com.velrovo.naga.plugin.ads.formats.web.page.handler;

/**
 * Hears what an ad's page asks of its screen.
 */
public interface WebPageListener {
    void setAutoClose(boolean autoClose);
}
