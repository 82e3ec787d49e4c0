/*
 * Turns elapsed-time checkpoints from a timer into report codes on the owning tracker, sending
 * each code once until completion resets them.
 */
package com.velrovo.naga.plugin.ads.webbridge;

import com.velrovo.naga.plugin.ads.network.web.timing.ElapsedTimer;

public class DownloadProgressCallback implements ElapsedTimer.Callback {
    public final WebTracker owner;

    public DownloadProgressCallback(WebTracker owner) {
        this.owner = owner;
    }

    @Override
    public void onElapsed(long breakPoint) {
        // 101 up to 5s, 100 up to 10s, each reported once
        int eventCode = -1;
        // Example: a first breakPoint of 3000 reports 101, and a second 3000 falls to the 100
        // branch and reports 100. After that, 12000 reports nothing.
        if (breakPoint <= 5000L && !owner.reportedCodes.contains(101)) {
            eventCode = 101;
        } else if (breakPoint <= 10000L && !owner.reportedCodes.contains(100)) {
            eventCode = 100;
        }

        if (eventCode != -1) {
            owner.reportedCodes.add(eventCode);
            owner.report(eventCode);
        }
    }

    @Override
    public void onComplete() {
        // Clearing lets both codes be reported again on a later run before 102 is sent.
        owner.reportedCodes.clear();
        owner.report(102);
    }
}
