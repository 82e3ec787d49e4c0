// Stand-in for the host SDK's InterstitialAd interface (the host that loads this plug-in is not here).
package com.velrovo.naga.ads;

import android.app.Activity;

public interface InterstitialAd {
    interface AdListener {
        void onAdExposed();

        void onAdClicked();

        void onAdDismiss();
    }

    void setAdListener(AdListener listener);

    void show(Activity activity);
}
