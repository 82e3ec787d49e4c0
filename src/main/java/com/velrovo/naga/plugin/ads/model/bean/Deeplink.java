package com.velrovo.naga.plugin.ads.model.bean;

import java.util.ArrayList;

/**
 * A deeplink with the app-market bundles to try when it does not resolve.
 */
public class Deeplink extends DeferredDeeplink {
    public ArrayList<String> marketBundle;
}
