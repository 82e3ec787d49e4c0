// Stand-in for the host SDK's AppDownloadListener (the host that loads this plug-in is not here).
package com.velrovo.naga.ads;

public interface AppDownloadListener {
    void onIdle();

    void onDownloadActive(long totalBytes, long currentBytes, String fileName);

    void onDownloadPaused(long totalBytes, long currentBytes, String fileName);

    void onDownloadFailed(long totalBytes, long currentBytes, String fileName);

    void onDownloadFinished(long totalBytes, String fileName);

    void onInstalled(String packageName, String launchUri);
}
