package com.velrovo.naga.plugin.ads.landing;

import android.app.Activity;
import android.content.Context;

import com.velrovo.naga.plugin.ads.webbridge.WebBrowser;
import com.velrovo.naga.plugin.ads.webbridge.WebConfig;

/**
 * Makes the landing browser of an ad; the caller loads the url into it.
 */
public class WebControllerFactory {
    public WebBrowser create(Context context, String url, WebConfig config, Activity activity) {
        return new WebBrowser(context, config, activity);
    }
}
