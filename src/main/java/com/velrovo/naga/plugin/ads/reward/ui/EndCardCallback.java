package com.velrovo.naga.plugin.ads.reward.ui;

import com.velrovo.naga.ads.OpenExpectInfo;
import com.velrovo.naga.plugin.ads.formats.web.base.AdStateListener;

/**
 * The screen of a rewarded video: hears how the video and its end card went.
 */
public interface EndCardCallback extends AdStateListener {
    void onVideoFinished(boolean fully);

    void onVideoError();

    void onRewardResult(boolean rewarded);

    void onDismiss(OpenExpectInfo openExpectInfo);
}
