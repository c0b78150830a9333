/*
 * Keeps one app-open ad for the SPLASH unit loaded and shows it on request. The constructor
 * registers itself as the listener and starts the first load. showAdIfReady does nothing until the
 * SDK is initialized, shows a ready ad, or otherwise starts another load. After the ad is hidden
 * or fails to display, a new load starts so one is waiting for the next call.
 */
package com.calsanex.libs.maxad;

import android.content.Context;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAppOpenAd;
import com.applovin.sdk.AppLovinSdk;

public class ExampleAppOpenManager implements MaxAdListener {
    private final Context context;
    private final MaxAppOpenAd appOpenAd;

    public ExampleAppOpenManager(final Context context) {
        this.context = context;
        this.appOpenAd = new MaxAppOpenAd(AdHelper.adData.SPLASH, context);
        appOpenAd.setListener(this);
        appOpenAd.loadAd();
    }

    public void showAdIfReady() {
        // An SDK that is not yet initialized returns early, so the call neither shows nor loads.
        if (appOpenAd == null || !AppLovinSdk.getInstance(context).isInitialized()) return;
        if (appOpenAd.isReady()) {
            appOpenAd.showAd();
        } else {
            appOpenAd.loadAd();
        }
    }

    @Override
    public void onAdLoaded(final MaxAd ad) {
        Log.d("MAXAD", "onAdLoaded: ");
    }

    @Override
    public void onAdLoadFailed(final String adUnitId, final MaxError error) {
        Log.d("MAXAD", "onAdLoadFailed: ");

    }

    @Override
    public void onAdDisplayed(final MaxAd ad) {
        Log.d("MAXAD", "onAdDisplayed: ");
    }

    @Override
    public void onAdClicked(final MaxAd ad) {
        Log.d("MAXAD", "onAdClicked: ");
    }

    @Override
    public void onAdHidden(final MaxAd ad) {
        // Reloads right after dismissal, so the next showAdIfReady can find a ready ad.
        appOpenAd.loadAd();
    }

    @Override
    public void onAdDisplayFailed(final MaxAd ad, final MaxError error) {
        appOpenAd.loadAd();
    }
}
