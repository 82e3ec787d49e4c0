/*
 * Callbacks that BaseJsBridge.postMessage calls when the page reports an app installed, with
 * details or null, or opened.
 */
package com.velrovo.naga.plugin.ads.webbridge2;

import com.velrovo.naga.ads.OpenExpectInfo;

public abstract class ExpectInfoListener {
    public abstract void onAppInstalled(OpenExpectInfo info);

    public abstract void onAppOpened();
}
