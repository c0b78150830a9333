/*
 * Shows a promotional interstitial over the activity's main RelativeLayout. The constructor builds
 * it at once: other ads are hidden, the inflated overlay is added invisible with its content panel
 * scaled to zero, and only when Picasso finishes loading the cover image does it become visible,
 * grow and report onAdShow. A tap on the close button or on the image ends in close; the image tap
 * first opens the item through UUtils.goToMarket. close shrinks the panel, then later detaches the
 * overlay, reports onAdClose and shows the other ads again. The activity, data and views are all
 * held through weak references.
 */
package org.cocos2dx.javascript.activitys.ui;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.example.littleGame.model.NavigateData;
import com.example.littleGame.utils.UUtils;
import com.zendavo.zendavo.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;

import org.cocos2dx.javascript.ad.AdSdkInterfaceManager;

import wendu.dsbridge.ifc.AdStatusListener;

public class MatrixInterstitial implements View.OnClickListener{
    /**
     * Dereferenced without a null check in initContent, onClick and close, so the activity must
     * still be alive whenever any of them runs.
     */
    private WeakReference<Activity> weakReference;
    /**
     * Weak, so if nothing else holds the NavigateData, get() can return null at load or click
     * time.
     */
    private WeakReference<NavigateData> dataReference;
    /**
     * The inner content panel, the only view that showAction scales.
     */
    private WeakReference<View> viewWeakReference;
    /**
     * The whole inflated overlay, the view that close detaches from its parent.
     */
    private WeakReference<View> mainReference;
    private AdStatusListener mlistener;
    public MatrixInterstitial(Activity activity, NavigateData data, AdStatusListener listener){
        mlistener=listener;
        this.weakReference=new WeakReference<>(activity);
        this.dataReference=new WeakReference<>(data);
        initContent();
    }

    /**
     * Needs a view with id main that is a RelativeLayout, or the cast when adding fails. Scale is
     * set to zero before the overlay is attached, so the panel never appears at full size before
     * the grow animation.
     */
    public void initContent(){
        // The other ads stay hidden while this overlay exists; both the success path and the error
        // path end in close, which calls showAll.
        AdSdkInterfaceManager.getInstance().hideAll();
        // main is passed only to get matching layout params; attachToRoot is false because the
        // view is added by hand below.
        final View view= LayoutInflater.from(weakReference.get()).inflate(R.layout.layout1701439900733,weakReference.get().findViewById(R.id.main),false);
        mainReference=new WeakReference<>(view);
        View content=view.findViewById(R.id.ad_interstitial_layout);
        viewWeakReference=new WeakReference<>(content);
        content.setScaleX(0);
        content.setScaleY(0);
        ((RelativeLayout)weakReference.get().findViewById(R.id.main)).addView(view);
        // Stays invisible until the image has loaded, so a failed load never shows an empty frame.
        view.setVisibility(View.INVISIBLE);
        View closeView=view.findViewById(R.id.ad_insert_close);
        closeView.setOnClickListener(this);
        ImageView adImage=view.findViewById(R.id.ad_insert_image);
        adImage.setClipToOutline(true);
        // The load result decides the ad: success shows it and sends onAdShow, failure goes
        // straight to close, so onAdClose can arrive without any onAdShow before it.
        Picasso.get().load(dataReference.get().getBanner_cover_url()).into(adImage, new Callback() {
            @Override
            public void onSuccess() {
                view.setVisibility(View.VISIBLE);
                showAction(true);
                if(mlistener!=null){
                    mlistener.onAdShow();
                }
            }
            @Override
            public void onError(Exception e) {
                // The panel is still at scale zero here, so the shrink animation changes nothing
                // visible before removal.
                close();

            }
        });
        // onClick tells the image from the close button by id; any view other than the close
        // button takes the store branch.
        adImage.setOnClickListener(this);
        // Swallow touches so the content underneath the ad is not reachable
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Consuming every touch on the root keeps input from reaching the views behind the
                // overlay.
                return true;
            }
        });
    }

    @Override
    public void onClick(View v) {

        // Each branch clears the tapped view's own listener first, so a double tap cannot run it
        // twice. The other view keeps its listener, but a later close finds the overlay already
        // detached.
        if(v.getId()==R.id.ad_insert_close){
            v.setOnClickListener(null);
            close();
        }else{
            v.setOnClickListener(null);
            NavigateData dt=dataReference.get();
            // Opens the store entry for this item, then closes exactly as the close button does.
            UUtils.goToMarket(weakReference.get(), dt, 2);
            close();
        }

    }

    /**
     * Shrinks the content over 200 ms. After 300 ms it removes the overlay, reports onAdClose and
     * restores the other ads, so removal comes after the animation ends. A close after the
     * overlay is gone does nothing.
     */
    public void close(){
        showAction(false);
        weakReference.get().findViewById(R.id.main).postDelayed(new Runnable() {
            @Override
            public void run() {
                ViewGroup parent = (ViewGroup) mainReference.get().getParent();
                if (parent == null) return;
                parent.removeView(mainReference.get());
                if(mlistener!=null){
                    mlistener.onAdClose();
                }
                AdSdkInterfaceManager.getInstance().showAll();
            }
        },300);
    }

    /**
     * Runs scaleX and scaleY together for 200 ms toward 1 when showing or 0 when hiding. The start
     * is posted to the panel's message queue, so the animation begins on a later UI-thread pass,
     * not inside the caller.
     */
    public void showAction(final boolean isShow){
        float value=isShow?1:0;
        // With a single target value, ObjectAnimator starts from the view's current scale, so a
        // close during the grow shrinks from whatever size was reached.
        ObjectAnimator animatorX= ObjectAnimator.ofFloat(viewWeakReference.get(),"scaleX",value);
        ObjectAnimator animatorY=ObjectAnimator.ofFloat(viewWeakReference.get(),"scaleY",value);
        final AnimatorSet animatorSet=new AnimatorSet();
        animatorSet.playTogether(animatorX,animatorY);
        animatorSet.setDuration(200);
        viewWeakReference.get().post(new Runnable() {
            @Override
            public void run() {
                animatorSet.start();
            }
        });

    }

}
