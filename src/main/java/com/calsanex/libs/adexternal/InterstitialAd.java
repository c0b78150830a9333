/*
 * Covers the whole activity with a full-screen interstitial for a config-chosen package. The
 * constructor picks a landscape or portrait layout, adds it over the activity content, looks up
 * its views and wires touches and clicks; show then chooses the package and loads its oriented
 * image. A click on the box launches that package or its market page and sends a click report, and
 * the close button detaches the overlay.
 */
package com.calsanex.libs.adexternal;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class InterstitialAd {
    String pkname;
    boolean isLandscape = false;
    AdListener mAdlistener;
    RelativeLayout layout;
    ViewGroup adlayout;
    ImageView adContent;
    Context context;
    View adCloseBtn;

    public InterstitialAd(Activity activity, AdListener listener) {
        isLandscape = AdHelper.isLandscapeActivity(activity);
        mAdlistener = listener;
        context = activity;
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The landscape layout is used when the screen is wider than tall, the portrait layout
        // otherwise.
        int dialoglayout = isLandscape ? R.layout.ad_interstitial_yywl : R.layout.ad_interstitial_yywl_vertical;
        View subview = LayoutInflater.from(activity).inflate(dialoglayout, null);

        // addContentView puts the overlay on top of the activity's existing content instead of
        // inside a given parent.
        activity.addContentView(subview, layoutParams);

        // These ids are looked up on the whole activity, which is why AdHelper.showInterstitialAd
        // removes any earlier overlay first, so the lookups cannot resolve to an older one with
        // the same ids.
        layout = activity.findViewById(R.id.ad_interstitial_layout);

        adlayout = activity.findViewById(R.id.ad_interstitial_box);
        adContent = activity.findViewById(R.id.ad_interstitial_content);
        adCloseBtn = activity.findViewById(R.id.ad_interstitial_close);
        initEvent();
    }

    void initEvent() {
        // swallow touches so the content behind the ad stays inactive
        layout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        adlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                onAdClick();
            }
        });
        adCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAdClose();
            }
        });

    }

    public void show() {
        pkname = AdHelper.getRandomPackageName(context);
        // An interstitial image has an orientation suffix, e.g.
        // "adres/a.b_interstitial_vertical.png".
        String adkey = AdHelper.getRandomAd(pkname, AdHelper.AdType.InterstitialAd, isLandscape);
        // On failure the overlay stays attached with no image, and the listener gets an empty
        // message.
        if (AdHelper.setBackgroundWithAssets(context, adContent, adkey)) {
            mAdlistener.onAdShow();
        } else {
            mAdlistener.onAdFailed("");
        }

    }

    /**
     * Closing detaches the overlay but, unlike BannerAd, does not call the listener's onAdClose.
     */
    void onAdClose() {
        ViewGroup parent = (ViewGroup) layout.getParent();
        parent.removeView(layout);
    }

    void onAdClick() {
        if (!TextUtils.isEmpty(pkname)) {
            // The cast holds because the constructor stores an Activity in context; the returned 1
            // or 2 becomes the report's navigateType.
            int type=  AdHelper.openOtherApp((Activity) context, pkname);
            HttpUtils.addAdClickEvent(pkname,AdHelper.AdType.InterstitialAd,type);
            mAdlistener.onAdClick();
        }
    }

}
