/*
 * Shows a small promotional card in the activity's main RelativeLayout with an image and a
 * scrolling item name. The constructor adds the card and reports onAdShow at once, without waiting
 * for the image. A tap on the close button or on the image clears that view's listener and closes
 * the card; the image tap first opens the item through UUtils.goToMarket. close posts the removal
 * and then reports onAdClose. Unlike the interstitial, it neither hides nor restores the other
 * ads.
 */
package org.cocos2dx.javascript.activitys.ui;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.littleGame.model.NavigateData;
import com.example.littleGame.utils.UUtils;
import com.zendavo.zendavo.R;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;

import wendu.dsbridge.ifc.AdStatusListener;

public class MatrixNative implements View.OnClickListener{
    private WeakReference<Activity> weakReference;
    private WeakReference<NavigateData> dataReference;
    private WeakReference<View> mainReference;
    private AdStatusListener mlistener;
    public MatrixNative(Activity activity, NavigateData data, AdStatusListener listener){
        mlistener=listener;
        this.weakReference=new WeakReference<>(activity);
        this.dataReference=new WeakReference<>(data);
        initContent();
    }

    public void initContent(){
        // Inflated against main only for layout params and added by hand on the next line; main
        // must be a RelativeLayout for that cast.
        View view= LayoutInflater.from(weakReference.get()).inflate(R.layout.layout1701439900734,weakReference.get().findViewById(R.id.main),false);
        mainReference=new WeakReference<>(view);
        ((RelativeLayout)weakReference.get().findViewById(R.id.main)).addView(view);
        View closeView=view.findViewById(R.id.ad_native_close);
        ImageView adImage=view.findViewById(R.id.ad_native_iamge);
        adImage.setClipToOutline(true);
        // No callback is given, so a failed load leaves the card on screen with whatever the
        // ImageView already shows.
        Picasso.get().load(dataReference.get().getPic_url()).into(adImage);
        if(mlistener!=null){
            mlistener.onAdShow();
        }
        TextView textView=view.findViewById(R.id.ad_native_game_text);
        textView.setText(dataReference.get().getReal_name());
        // Marquee scrolling runs only while the TextView is selected, which is why
        // setSelected(true) follows; a repeat limit of -1 scrolls forever.
        textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        textView.setMarqueeRepeatLimit(-1);
        textView.setSelected(true);
        closeView.setOnClickListener(this);
        adImage.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        // Clearing the tapped view's listener before acting keeps a double tap from closing or
        // opening the store twice.
        if(v.getId()==R.id.ad_native_close){
            v.setOnClickListener(null);
            close();
        }else{
            v.setOnClickListener(null);
            NavigateData dt=dataReference.get();
            // Opens the store entry for this item, then closes the card just as the close button
            // would.
            UUtils.goToMarket(weakReference.get(), dt, 2);
            close();
        }

    }

    /**
     * Removal is posted rather than done inline, so it happens after the current click handling.
     * onAdClose is reported only after the view is detached, and a close after that does nothing.
     */
    public void close(){
        weakReference.get().findViewById(R.id.main).post(new Runnable() {
            @Override
            public void run() {
                ViewGroup parent = (ViewGroup) mainReference.get().getParent();
                if (parent == null) return;
                parent.removeView(mainReference.get());
                if(mlistener!=null){
                    mlistener.onAdClose();
                }
            }
        });
    }
}
