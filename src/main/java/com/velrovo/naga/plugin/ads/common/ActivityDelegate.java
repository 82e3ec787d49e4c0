package com.velrovo.naga.plugin.ads.common;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

/**
 * Plug-in side of a host activity. The host's proxy activity creates it by class name, sets
 * {@link #activity} and forwards its lifecycle here.
 */
public class ActivityDelegate {
    public Activity activity;

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onRestart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    /**
     * @return true when the key was handled here; false lets the host activity handle it.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }
}
