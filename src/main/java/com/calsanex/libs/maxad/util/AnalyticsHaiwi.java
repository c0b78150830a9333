/*
 * Reports ad impressions, clicks and one-time first-event markers to Firebase Analytics, and sends
 * impression revenue to Singular. isNewUser is read once from PersistenceData when the singleton
 * is built, so PersistenceData must already have its context set at that point, because that read
 * goes through local storage. The one-time events are gated by flags that PersistenceData keeps in
 * local storage. Each flag is saved right after its event is logged, so later calls find it set
 * and skip the event.
 */
package com.calsanex.libs.maxad.util;

import android.content.Context;
import android.os.Bundle;

import com.applovin.mediation.MaxAd;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.singular.sdk.Singular;
import com.singular.sdk.SingularAdData;

import java.util.HashMap;
import java.util.Map;

/**
 * Singleton that sends ad events to Firebase Analytics and ad revenue to Singular. initContext
 * must be called before any event, because every send passes the stored context to
 * FirebaseAnalytics.getInstance.
 */
public class AnalyticsHaiwi {
    private static AnalyticsHaiwi instance;
    Context context;
    /**
     * Computed once in the constructor and never updated, so it keeps the new-user status from the
     * moment the singleton was created.
     */
    boolean isNewUser = false;
    /**
     * In memory only, so the first-ad-type event goes out once per process rather than once per
     * install.
     */
    boolean isSend = false;

    public AnalyticsHaiwi() {
        isNewUser = PersistenceData.getInstance().isNewUserWithTime();
    }

    public static synchronized AnalyticsHaiwi getInstance() {
        if (instance == null) {
            instance = new AnalyticsHaiwi();
        }
        return instance;
    }

    public void initContext(Context context) {
        this.context = context;
    }

    /**
     * A null ad is ignored. The same revenue value is logged as the Firebase ad_impression value,
     * along with the ad's network, format label and unit, and is also sent to Singular's
     * adRevenue; both are labelled USD.
     */
    public void onAdShow(MaxAd maxAd) {
        if (maxAd != null) {
            Bundle bundle = new Bundle();
            bundle.putString("ad_platform", "applovin");
            bundle.putString("ad_source", maxAd.getNetworkName());
            bundle.putString("ad_format", maxAd.getFormat().getLabel());
            bundle.putString("ad_unit_name", maxAd.getAdUnitId());
            bundle.putString("currency", "USD");
            bundle.putDouble("value", maxAd.getRevenue());
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
            firebaseAnalytics.logEvent("ad_impression", bundle);
            SingularAdData adData = new SingularAdData("AppLovin", "USD", maxAd.getRevenue());
            adData.withAdUnitId(maxAd.getAdUnitId()).withNetworkName(maxAd.getNetworkName()).withAdType(maxAd.getFormat().getLabel());
            Singular.adRevenue(adData);
        }
    }

    /**
     * Two independent checks run here. The first call in this process logs s as the first ad type.
     * For a new user, the first call recorded in storage also logs first_ad and saves its flag.
     */
    public void onAdShow(String s) {
        if (!isSend) {
            isSend = true;
            Bundle bundle = new Bundle();
            bundle.putString("yywlFirstAdType", s);
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
            firebaseAnalytics.logEvent("yywlFirstAdType", bundle);
        }
        if(isNewUser){
            if (PersistenceData.getInstance().isAllowSendFirstShowAdEvent()) {
                //新用户才发送
                Bundle bundle = new Bundle();
                bundle.putString("AdType", s);
                FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
                firebaseAnalytics.logEvent("first_ad", bundle);
                PersistenceData.getInstance().saveFirstShowAdFlag();
            }
        }

    }

    //广告展示
    public void AdShow(String adType, String gameName) {
        // Only banner, video and interstitial map to an event name. Any other adType, including
        // null, logs nothing but still reaches saveAdShowFlag below.
        Map<String, String> adunitMap = new HashMap<String, String>() {{
            put("banner", "adyywl_banner");
            put("video", "adyywl_video");
            put("interstitial", "adyywl_in");

        }};
        if (adunitMap.containsKey(adType)) {
            // For a new user, the first interstitial also logs first_chap with the game name and
            // saves its flag, so later interstitials skip this branch.
            if(isNewUser&&"interstitial".equals(adType)){
                if(PersistenceData.getInstance().isAllowSendFirstShowChapEvent()){
                    Bundle bundle = new Bundle();
                    bundle.putString("gameName", gameName);
                    FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
                    firebaseAnalytics.logEvent("first_chap", bundle);
                    PersistenceData.getInstance().saveFirstShowChapFlag();
                }
            }
            String eventStr = adunitMap.get(adType);
            Bundle bundle = new Bundle();
            bundle.putString("gameName", gameName);
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
            firebaseAnalytics.logEvent(eventStr, bundle);
        }
        // Runs on every call, mapped type or not, storing HAIWAI_AD_SHOW as 1.
        PersistenceData.getInstance().saveAdShowFlag();
    }


    //广告点击
    public void AdClick(String adType) {


        // Only a new user's first click is logged. Later clicks, and every click once the install
        // day has passed, send nothing.
        if(isNewUser&&PersistenceData.getInstance().isAllowSendFirstClickAdEvent()){
            Bundle bundle = new Bundle();
            bundle.putString("adType", adType);
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
            firebaseAnalytics.logEvent("click_ad", bundle);
            PersistenceData.getInstance().saveFirstClickAdFlag();
        }

    }

    public void AdClick(MaxAd maxAd) {



    }

}
