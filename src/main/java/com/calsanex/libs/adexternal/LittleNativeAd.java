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
        View view = LayoutInflater.from(activity).inflate(R.layout.ad_native_yywl, null);
        layout = (RelativeLayout) view;
        ViewGroup.LayoutParams lparams = new ViewGroup.LayoutParams(-1, -1);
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
        pkname = AdHelper.getRandomPackageName(context);
        String adname = AdHelper.getRandomAd(pkname, 5, false);
        boolean ret = AdHelper.setBackgroundWithAssets(context, target, adname);
        if(ret)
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
        if(TextUtils.isEmpty(pkname)) return;
        int type = AdHelper.openOtherApp((Activity) context, pkname);
        HttpUtils.addAdClickEvent(pkname, 5, type);
        mAdlistener.onAdClick();
    }
}
