/*
 * A tile view that inflates its own layout and shows a picture whose address comes from the
 * "imgurl" key of a data map. Picasso loads that image into the inner ImageView, and the map is
 * also stored on the tile.
 */
package com.example.littleGame.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zendavo.zendavo.R;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.util.Map;

public class Item extends RelativeLayout {

    private ImageView imageView;
    private Map<String, String> navigateData;
    private WeakReference<Context> mContextReference;

    public Item(Context context) {
        super(context);
        mContextReference = new WeakReference<>(context);
        LayoutInflater.from(context).inflate(R.layout.layout1701439900728, this, true);
        imageView = (ImageView) findViewById(R.id.item_icon);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    public void setNavigateData(Map<String, String> navigateData) {
        imageView.setVisibility(View.VISIBLE);
        this.navigateData = navigateData;
        String imgurl = navigateData.get("imgurl");
        Picasso.get().load(imgurl).into(imageView);
    }
}
