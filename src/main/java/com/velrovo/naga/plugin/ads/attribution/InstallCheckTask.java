/*
 * Runs on a background executor for a task whose package is installed and sends the task's
 * tracking URLs with details of the installed app. It reads the installer package and the APK path
 * from the package manager and hashes the APK file. The request also carries the package name.
 */
package com.velrovo.naga.plugin.ads.attribution;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.velrovo.naga.plugin.ads.AdsContext;
import com.velrovo.naga.plugin.ads.common.util.FileHashUtils;
import com.velrovo.naga.plugin.ads.network.tracking.RequestBuilder;
import com.velrovo.naga.plugin.ads.network.tracking.RequestParam;

import java.io.File;
import java.util.Arrays;

public final class InstallCheckTask implements Runnable {

    public final AttributionTask task;

    @Override
    public void run() {
        String hash = null;
        String pkg = task.packageName;
        Context context = AdsContext.getContext();

        String installer = null;
        // A lookup that throws, such as for an unknown package, leaves installer or apkLocation
        // null.
        try {
            installer = context.getPackageManager().getInstallerPackageName(pkg);
        } catch (Exception ignored) {
        }

        String apkLocation = null;
        try {
            apkLocation = context.getPackageManager().getApplicationInfo(pkg, PackageManager.GET_META_DATA).sourceDir;
        } catch (Exception ignored) {
        }

        // Without an APK path, the hash stays null and is passed to the request as null.
        if (apkLocation != null) {
            hash = FileHashUtils.toHex(FileHashUtils.digest(new File(apkLocation)));
        }

        // A task without URLs sends nothing.
        if (task.urls != null) {
            final RequestBuilder requestBuilder = new RequestBuilder(Arrays.asList(task.urls)).setApkHash(hash);
            // The installer parameter is added only when it is known and non-empty.
            if (!TextUtils.isEmpty(installer)) {
                requestBuilder.params.put(RequestParam.INSTALLER, installer);
            }
            requestBuilder.setPackageName(pkg).send();
        }
    }

    public InstallCheckTask(AttributionTask task) {
        this.task = task;
    }
}
