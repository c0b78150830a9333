/*
 * Places a banner for a config-chosen package inside a caller-supplied parent and reports show,
 * close and click events to an AdListener. The constructor inflates and attaches the banner and
 * wires its clicks; show then picks the package, builds the banner image path and loads the image.
 * A click launches that package or opens its market page and sends a click report through
 * HttpUtils. The activity is held only weakly.
 */
package com.calsanex.libs.adexternal;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.lang.ref.WeakReference;

public class BannerAd {
    AdListener mAdlistener;
    WeakReference<Activity> mWeakReference;
    View box;
    boolean isLandscape;
    ImageView adContent;
    Button mbtn;
    String pkname;
    RelativeLayout layout;

    public BannerAd(Activity activity, ViewGroup parent, AdListener listener) {
        mWeakReference = new WeakReference<Activity>(activity);
        mAdlistener = listener;
        isLandscape = AdHelper.isLandscapeActivity(activity);
        // Inflated with no root and then added with MATCH_PARENT params, so the banner fills the
        // parent that the caller supplies.
        View subview = LayoutInflater.from(activity).inflate(R.layout.ad_banner_yywl, null);

        parent.addView(subview, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        box = subview.findViewById(R.id.ad_banner_box);
        adContent = subview.findViewById(R.id.ad_banner_content);
        mbtn = subview.findViewById(R.id.ad_banner_close);
        // The cast needs the layout's root view to be a RelativeLayout; that root is what destory
        // and onAdClose detach.
        layout = (RelativeLayout) subview;
        box.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAdClick();
            }
        });
        mbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAdClose();

            }
        });
    }

    public void show() {
        pkname = AdHelper.getRandomPackageName(mWeakReference.get());
        String adkey = AdHelper.getRandomAd(pkname, AdHelper.AdType.BannerAd, isLandscape);
        // onAdFailed is called with an empty message because setBackgroundWithAssets reports only
        // success or failure.
        if (AdHelper.setBackgroundWithAssets(mWeakReference.get(), adContent, adkey)) {
            mAdlistener.onAdShow();
        } else {
            mAdlistener.onAdFailed("");
        }
    }


    /**
     * Detaches the banner without notifying the listener, whereas onAdClose also calls onAdClose
     * on it.
     */
    public void destory() {
        ViewGroup parent = (ViewGroup) layout.getParent();
        parent.removeView(layout);
    }

    void onAdClose() {
        ViewGroup parent = (ViewGroup) layout.getParent();
        parent.removeView(layout);
        mAdlistener.onAdClose();

    }

    void onAdClick() {
        // pkname is set only by show, so clicks before show do nothing.
        if (!TextUtils.isEmpty(pkname)) {
            int type=  AdHelper.openOtherApp(mWeakReference.get(), pkname);
            HttpUtils.addAdClickEvent(pkname,AdHelper.AdType.BannerAd,type);
            mAdlistener.onAdClick();
        }
    }

}
