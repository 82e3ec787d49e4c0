// Stand-in for the host SDK's NagaRoundLayout: a plain RelativeLayout here (no rounded clipping).
package com.velrovo.naga.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class NagaRoundLayout extends RelativeLayout {
    public NagaRoundLayout(Context context) {
        super(context);
    }

    public NagaRoundLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
