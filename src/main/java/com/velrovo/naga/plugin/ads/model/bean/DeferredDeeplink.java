/*
 * A deeplink's uri and bundle, its tracking and leave url lists, and two long windows; Deeplink
 * extends it with market bundles.
 */
package com.velrovo.naga.plugin.ads.model.bean;

import java.util.ArrayList;

public class DeferredDeeplink {
    public String uri;
    public String bundle;
    public ArrayList<String> tracking;
    public ArrayList<String> leave;
    public long leaveDetectWindow;
    public long leaveFireWindow;

    /**
     * Leaves every field null or 0, to be filled field by field.
     */
    public DeferredDeeplink() {
    }

    public DeferredDeeplink(String uri, String bundle, ArrayList<String> tracking, ArrayList<String> leave,
                            long leaveDetectWindow, long leaveFireWindow) {
        this.uri = uri;
        this.bundle = bundle;
        this.tracking = tracking;
        this.leave = leave;
        this.leaveDetectWindow = leaveDetectWindow;
        this.leaveFireWindow = leaveFireWindow;
    }
}
