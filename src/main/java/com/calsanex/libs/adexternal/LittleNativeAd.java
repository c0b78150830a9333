/*
 * Overlays a full-screen native ad view on an activity and fills its image from a randomly chosen
 * app's native ad asset. It reports show, failure and click through the AdListener. The
 * constructor must run first so that the overlay and its click handlers exist. show then picks the
 * package and image, and a later click opens that same package and logs the click.
 */
package com.calsanex.libs.adexternal;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class LittleNativeAd {
    RelativeLayout layout;
    ImageView target;
    Button closeBtn;
    Context context;
    AdListener mAdlistener;
    String pkname;
    public LittleNativeAd(Activity activity, AdListener adListener)
    {
        context = activity;
        mAdlistener = adListener;
        // Inflated without a parent, then attached on top of the activity's existing content so it
        // covers the whole screen.
        layout = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.ad_native_yywl, null);
        ViewGroup.LayoutParams lparams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        activity.addContentView(layout, lparams);
        target = layout.findViewById(R.id.ad_native_content);
        closeBtn = layout.findViewById(R.id.ad_native_close);
        target.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAdClick();
            }
        });
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAdClose();
            }
        });
    }
    public void show(){
        // Kept so that onAdClick opens the package the shown image belongs to.
        pkname = AdHelper.getRandomPackageName(context);
        String adname = AdHelper.getRandomAd(pkname, AdHelper.AdType.NativeAd, false);
        if(AdHelper.setBackgroundWithAssets(context, target, adname))
        {
            mAdlistener.onAdShow();
        }
        else {
            mAdlistener.onAdFailed("");
        }
    }
    void onAdClose()
    {
        ViewGroup vg = (ViewGroup) layout.getParent();
        vg.removeView(layout);
    }
    void onAdClick()
    {
        // pkname stays null until show has run, so clicks before that do nothing.
        if(TextUtils.isEmpty(pkname)) return;
        // The int that openOtherApp returns is passed unchanged into the click event.
        int type = AdHelper.openOtherApp((Activity) context, pkname);
        HttpUtils.addAdClickEvent(pkname, AdHelper.AdType.NativeAd, type);
        mAdlistener.onAdClick();
    }
}
