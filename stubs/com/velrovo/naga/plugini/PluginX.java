// Stand-in for the host SDK's PluginX: the intents of its proxy Activity and the plug-in's resources.
package com.velrovo.naga.plugini;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.velrovo.naga.plugini.res.Resource;

public final class PluginX {
    public static final String EXTRA_CLASS = "plugin_class";
    public static final String EXTRA_MODAL = "plugin_modal";

    private static Resource resource;

    private PluginX() {
    }

    public static void init(Context context) {
        resource = new Resource(context.getApplicationContext());
    }

    public static Resource getResource() {
        return resource;
    }

    public static Intent getFullscreenActivityIntent(Activity activity, String className, String version) {
        return new Intent(activity, ProxyActivity.class).putExtra(EXTRA_CLASS, className);
    }

    public static Intent getModalActivityIntent(Activity activity, String className, String version) {
        return getFullscreenActivityIntent(activity, className, version).putExtra(EXTRA_MODAL, true);
    }
}
