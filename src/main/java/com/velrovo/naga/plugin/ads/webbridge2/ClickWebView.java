/*
 * Web view that records, into the owning PageWebView, the time each finger lift happens on the
 * page, then lets normal touch handling go on.
 */
package com.velrovo.naga.plugin.ads.webbridge2;

import android.content.Context;
import android.view.MotionEvent;

import com.velrovo.naga.plugin.ads.common.BaseWebView;

public class ClickWebView extends BaseWebView {

    public OnClickDetector clickDetector;

    public ClickWebView(Context applicationContext) {
        super(applicationContext);
    }

    public void setOnClickDetector(OnClickDetector handler) {
        this.clickDetector = handler;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_UP counts; the detector must be a PageWebView.ClickDetector or the cast
        // throws.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (clickDetector != null) {
                // remember when the user last lifted a finger on the page
                ((PageWebView.ClickDetector) clickDetector).owner.lastClickTime = System.currentTimeMillis();
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Empty marker; onTouchEvent depends on the concrete class.
     */
    public interface OnClickDetector {
    }
}
