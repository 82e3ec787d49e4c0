/*
 * Posts one runnable per break point on UiHandler, delayed by that value, and keeps them so
 * cancel() can remove those not yet run. finish() cancels and then calls onComplete only the first
 * time. A start() after finish still posts again.
 */
package com.velrovo.naga.plugin.ads.network.web.timing;

import com.velrovo.naga.plugin.ads.common.UiHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Calls back once at each break point after {@link #start()}, and once more when finished.
 */
public class ElapsedTimer {
    public interface Callback {
        void onElapsed(long breakPoint);

        void onComplete();
    }

    public final Callback callback;
    public final long[] breakPoints;
    private final List<Runnable> pending = new ArrayList<>();
    private boolean finished;

    public ElapsedTimer(Callback callback, long... breakPoints) {
        this.callback = callback;
        this.breakPoints = breakPoints;
    }

    public void start() {
        // Calling start twice posts every break point twice.
        for (final long breakPoint : breakPoints) {
            Runnable runnable = () -> callback.onElapsed(breakPoint);
            pending.add(runnable);
            UiHandler.postDelayed(runnable, breakPoint);
        }
    }

    public void cancel() {
        for (Runnable runnable : pending) {
            UiHandler.removeCallbacks(runnable);
        }
        // Runnables that already ran stay listed until here; removing them again does nothing.
        pending.clear();
    }

    public void finish() {
        cancel();
        if (!finished) {
            finished = true;
            callback.onComplete();
        }
    }
}
