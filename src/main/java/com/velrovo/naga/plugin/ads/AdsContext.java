package com.velrovo.naga.plugin.ads;

import android.content.Context;

/**
 * The application context of the process, set by the plug-in's start.
 */
public final class AdsContext {
    private static volatile Context context;

    private AdsContext() {
    }

    public static void init(Context c) {
        context = c.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
