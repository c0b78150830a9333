// Stand-in for the AppLovin MAX SDK (not served): what the full-screen ads share. A load succeeds at once;
// a show of a loaded ad displays it and closes it at once. Callbacks run on the main thread.
package com.applovin.mediation.ads;

import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;

abstract class FullscreenAd {
    final Handler handler = new Handler(Looper.getMainLooper());
    final MaxAd ad;
    MaxAdListener listener;
    private boolean ready;

    FullscreenAd(String adUnitId, MaxAdFormat format) {
        ad = new MaxAd(adUnitId, format);
    }

    public boolean isReady() {
        return ready;
    }

    public void loadAd() {
        handler.post(() -> {
            ready = true;
            listener.onAdLoaded(ad);
        });
    }

    // A shown ad is used up: the next show needs a new load.
    public void showAd() {
        if (!ready) {
            handler.post(() -> listener.onAdDisplayFailed(ad, new MaxError("Ad is not ready")));
            return;
        }
        ready = false;
        handler.post(() -> {
            listener.onAdDisplayed(ad);
            played();
            listener.onAdHidden(ad);
        });
    }

    // Between display and close; the rewarded ad rewards here.
    void played() {
    }
}
