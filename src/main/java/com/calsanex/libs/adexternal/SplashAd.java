/*
 * Covers an activity with a full-screen splash ad chosen at random for its orientation, with a
 * skip control that counts down six seconds. It dismisses itself when the timer ends or the user
 * taps skip. show loads the image and starts the timer. Every dismissal goes through
 * onAdDismissed, which stops the timer, notifies the listener and removes the overlay. A tap on
 * the image opens the shown app's package and logs the click.
 */
package com.calsanex.libs.adexternal;

import android.app.Activity;
import android.content.Context;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class SplashAd {
    String package_name = "test";
    RelativeLayout layout;
    ISplashAdListener mAdlistener;
    Context context;

    View skipView;

    ImageView adContent;

    TextView skipText;
    boolean isLandscape = false;
    View tipsView;
    CountDownTimer countDownTimer;
    public SplashAd(Activity activity, ISplashAdListener adListener)
    {

        layout = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.ad_splash_yywl, null);
        ViewGroup.LayoutParams lparams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        activity.addContentView(layout, lparams);
        mAdlistener = adListener;
        context= activity;
        isLandscape = AdHelper.isLandscapeActivity(activity);
        skipView = activity.findViewById(R.id.ad_skip_laout_yywl);
        skipText = activity.findViewById(R.id.ad_skip_yywl_text);
        adContent = activity.findViewById(R.id.ad_splash_content);
        tipsView = activity.findViewById(R.id.ad_splash_tips_yywl);
        // Skip and tips stay hidden until an image has loaded, so a failed load never shows them.
        skipView.setVisibility(View.INVISIBLE);
        tipsView.setVisibility(View.INVISIBLE);
        skipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAdDismissed();
            }
        });
        adContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAdClick();
            }
        });
    }

    String pkname;
    public void show()
    {
        String pn = AdHelper.getRandomPackageName(context);
        String rand_name = AdHelper.getRandomAd(pn, AdHelper.AdType.SplashAd, isLandscape);
        // FIT_XY stretches the image to fill the view in both directions and ignores its aspect
        // ratio.
        adContent.setScaleType(ImageView.ScaleType.FIT_XY);
        if(AdHelper.setBackgroundWithAssets(context, adContent, rand_name))
        {
            // Unlike the other ad types, this listener receives the chosen package name.
            mAdlistener.onAdShow(pn);
            // show ad
            skipView.setVisibility(View.VISIBLE);
            tipsView.setVisibility(View.VISIBLE);
            timer();
        }
        else {
            // With no image the splash closes at once, and the listener gets onAdDismissed without
            // onAdShow.
            onAdDismissed();
        }
        // Set after the branch, so pkname holds the chosen package even on failure, by which time
        // the overlay is already removed.
        pkname = pn;
    }
    void onAdDismissed()
    {
        // Cancelled first so that onFinish cannot run this method a second time after a skip tap.
        if(countDownTimer!=null) countDownTimer.cancel();
        mAdlistener.onAdDismissed();
        //close
        onAdClose();
    }
    void onAdClose()
    {
        if(layout!=null) {
            ViewGroup vg = (ViewGroup) layout.getParent();
            vg.removeView(layout);
        }
    }

    void onAdClick()
    {
        if(TextUtils.isEmpty(pkname)) return;
        int type = AdHelper.openOtherApp((Activity) context, pkname);
        HttpUtils.addAdClickEvent(pkname, AdHelper.AdType.SplashAd, type);
        mAdlistener.onAdClick();
    }

    void timer()
    {
        countDownTimer = new CountDownTimer(6000, 1000) {

            public void onTick(long millisUntilFinished) {
                // Whole seconds left; for example, 5600 ms shows "5|skip".
                long n = millisUntilFinished/1000;
                skipText.setText(""+n+"|skip");
            }

            public void onFinish() {
                onAdDismissed();
            }
        };
        countDownTimer.start();
    }


    private long lastClickTime;
    private static final int MIN_CLICK_DELAY_TIME = 1000;
}
