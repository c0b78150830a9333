/*
 * Wraps one MaxAdView. showBannerAd builds it for the given ad unit with an SDK instance made from
 * AdHelper.SdkKey, sizes it to 320x50 dp, attaches it to the container, loads it and starts
 * auto-refresh. destroy and setVisible tolerate a banner that was never shown, while getWidth
 * needs showBannerAd to have run.
 */
package com.calsanex.libs.maxad;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkSettings;

public class BannerAd
{
    static final String TAG = "AppLovinSdk-BannerAd";

    private MaxAdView adView;




    public void showBannerAd(Activity activity, ViewGroup container, String BANNER, MaxAdViewAdListener listener) {


        AppLovinSdk sdk = AppLovinSdk.getInstance(AdHelper.SdkKey, new AppLovinSdkSettings( activity ), activity );

        adView = new MaxAdView(BANNER, sdk, activity );
        adView.setListener( listener );

        int heightPx = dip2px(50, activity);
        int widthPx = dip2px(320, activity);

        // The view is 320dp wide and 50dp tall.
        adView.setLayoutParams(new FrameLayout.LayoutParams(widthPx, heightPx));

        container.addView( adView );

        // Load the ad
        adView.loadAd();

        adView.startAutoRefresh();
    }

    public void destroy()
    {
        if (adView != null) {
            adView.destroy();
        }
    }

    public int getWidth()
    {
		return adView.getWidth();
    	
    }

    /**
     * Converts dp to pixels, rounding to nearest; e.g. density 2.75 turns 50dp into 137.5 + 0.5 =
     * 138 pixels.
     */
    private static int dip2px(float dpValue,Activity activity) {
        float scale = activity.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public void setVisible(boolean visible)
    {
        // INVISIBLE keeps the view's layout space.
        if( adView != null ) adView.setVisibility( visible? View.VISIBLE:View.INVISIBLE );
    }

    public void showAdType()
    {

    }


}
