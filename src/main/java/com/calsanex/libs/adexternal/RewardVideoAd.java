/*
 * Shows a full-screen reward ad picked at random for the current orientation and runs an 11-second
 * countdown on the skip control. The reward is granted only if that countdown has ended before the
 * user closes the ad. show starts the timer, and the timer callbacks set isAllowReward. onAdClose
 * reads that flag to choose between onReward and a "not finished" toast, then cancels the timer
 * and removes the overlay.
 */
package com.calsanex.libs.adexternal;

import android.app.Activity;
import android.content.Context;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.ref.WeakReference;

/**
 * reward video ad
 * */
public class RewardVideoAd {

    /**
     * can reward
     * */
    boolean isAllowReward= false;

    RelativeLayout layout;

    String pkname;
    boolean isLandscape = false;

    Context context;
    ViewGroup adlayout;
    ImageView adContent;
    View adCloseBtn;
    /**
     * Held weakly so that onAdClose skips the toast once the activity is gone or finishing.
     */
    WeakReference<Activity> mWeakReference;
    IRewardVideoAdListener mAdlistener;
    CountDownTimer countDownTimer;
    TextView skipText;
    public RewardVideoAd(Activity activity, IRewardVideoAdListener adListener)
    {
        mWeakReference = new WeakReference<>(activity);
        isLandscape = AdHelper.isLandscapeActivity(activity);
        mAdlistener = adListener;
        context = activity;
        ViewGroup.LayoutParams lparams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Orientation is read once here, and both this layout and the asset chosen in show depend
        // on it.
        int rId = isLandscape ? R.layout.ad_video_yywl : R.layout.ad_video_yywl_vertical;
        layout = (RelativeLayout) LayoutInflater.from(activity).inflate(rId, null);
        activity.addContentView(layout, lparams);
        // These views are looked up through the whole activity, which is why the overlay has to be
        // attached first.
        adlayout = activity.findViewById(R.id.ad_interstitial_box);
        adContent = activity.findViewById(R.id.ad_interstitial_content);
        adCloseBtn = activity.findViewById(R.id.ad_skip_laout_yywl);
        skipText = activity.findViewById(R.id.ad_skip_yywl_text);
        initEvent();


    }
    void initEvent()
    {
        // Returning true consumes every touch on the overlay, so nothing reaches the activity
        // underneath while the ad is up.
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
    public void show()
    {
        pkname = AdHelper.getRandomPackageName(context);
        // isLandscape selects between landscape and portrait assets.
        String adname = AdHelper.getRandomAd(pkname, AdHelper.AdType.RewardVideoAd, isLandscape);
        if(AdHelper.setBackgroundWithAssets(context, adContent, adname))
        {
            mAdlistener.onAdShow();
            runTimer();
        }
        else {
            // On failure the close path still runs, so the listener also gets onAdClose, and
            // because no reward was earned the toast appears.
            mAdlistener.onAdFailed("");
            onAdClose();
        }
    }
    void onAdClose()
    {
        // The reward comes before the close callback, so listeners see onReward and then
        // onAdClose.
        if(isAllowReward)
            mAdlistener.onReward();
        mAdlistener.onAdClose();
        if(!isAllowReward)
        {
            if(mWeakReference.get()!=null && !mWeakReference.get().isFinishing())
                Toast.makeText(mWeakReference.get(),"Video not finished!",Toast.LENGTH_SHORT).show();
        }

        // Cancelling stops later ticks from touching skipText or setting the flag after the ad has
        // been removed.
        if(countDownTimer!=null) countDownTimer.cancel();

        ViewGroup vg = (ViewGroup) layout.getParent();
        vg.removeView(layout);
    }
    void onAdClick()
    {
        if(TextUtils.isEmpty(pkname)) return;
        int type = AdHelper.openOtherApp((Activity) context, pkname);
        HttpUtils.addAdClickEvent(pkname, AdHelper.AdType.RewardVideoAd, type);
        mAdlistener.onAdClick();
    }
    void runTimer()
    {
        // Eleven seconds with one-second ticks, and each tick shows whole seconds left; for
        // example, 7400 ms left shows "7|skip".
        countDownTimer = new CountDownTimer(11000, 1000) {

            public void onTick(long millisUntilFinished) {
                long n = millisUntilFinished/1000;
                // A tick with under one second left rounds down to 0 and already allows the
                // reward, before onFinish is called.
                if(n>0)
                {
                    skipText.setText(""+n+"|skip");
                }
                else {
                    // allow reward; onAdClose grants it
                    skipText.setText("X");
                    isAllowReward = true;
                }
            }

            public void onFinish() {
                skipText.setText("X");
                isAllowReward = true;
            }
        };
        countDownTimer.start();
    }
}
