// Stand-in for the host SDK's proxy Activity: it creates the plug-in's ActivityDelegate named in
// its intent and forwards the lifecycle to it.
package com.velrovo.naga.plugini;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

import com.velrovo.naga.plugin.ads.common.ActivityDelegate;

public class ProxyActivity extends Activity {
    public ActivityDelegate delegate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (getIntent().getBooleanExtra(PluginX.EXTRA_MODAL, false)) {
            setTheme(android.R.style.Theme_Translucent_NoTitleBar);
        }
        super.onCreate(savedInstanceState);
        try {
            delegate = (ActivityDelegate) Class.forName(getIntent().getStringExtra(PluginX.EXTRA_CLASS))
                    .getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        delegate.activity = this;
        delegate.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        delegate.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        delegate.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        delegate.onResume();
    }

    @Override
    protected void onPause() {
        delegate.onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        delegate.onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        delegate.onDestroy();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return delegate.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }
}
