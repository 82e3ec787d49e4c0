/*
 * A broadcast receiver base that takes the package name from the intent's data URI and passes it,
 * with the context, to onPackageChanged.
 */
package com.velrovo.naga.plugin.ads.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives package broadcasts and hands on the package name.
 */
public abstract class PackageChangeListener extends BroadcastReceiver {
    public abstract void onPackageChanged(Context context, String packageName);

    @Override
    public void onReceive(Context context, Intent intent) {
        // For a package: URI the scheme-specific part is the bare package name; an intent with no
        // data gives the subclass null.
        onPackageChanged(context, intent.getData() != null ? intent.getData().getSchemeSpecificPart() : null);
    }
}
