/*
 * Shows a slide-out drawer of up to four app icons that open a store page when tapped. The
 * constructor inflates the drawer hidden, then after layout parks the panel and opens it at once.
 * 2500 ms later it closes the drawer and only then wires the touch handlers, so the user cannot
 * interact during this opening preview. moveDrawer is the single toggle path shared by the tab,
 * the outside-tap layer and the preview; it calls the ad manager's hideAll when opening and
 * showAll once a close finishes. Icons are read from a per-app PNG under the files directory,
 * which is downloaded first when absent.
 */
package com.example.littleGame.ui.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.example.littleGame.model.NavigateData;
import com.example.littleGame.ui.UIHelper;
import com.example.littleGame.utils.Downloader;
import com.example.littleGame.utils.FileInner;
import com.example.littleGame.utils.UUtils;
import com.zendavo.zendavo.R;

import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.List;

import org.cocos2dx.javascript.ad.AdSdkInterfaceManager;

import wendu.dsbridge.CompletionHandler;

public class DrawerMatrixApp {
    public static String TAG = DrawerMatrixApp.class.getSimpleName();

    public RelativeLayout matrix_parent;
    public LinearLayout matrix_list;
    public ImageView title;
    public RelativeLayout touchLayout;

    private boolean isShowDrawer = false;
    private boolean isMoving = false;
    /**
     * Weak reference to the hosting activity, used for views, files and runOnUiThread; get()
     * returns null once the activity is collected.
     */
    private WeakReference<Activity> mContextReference;
    public View drawer_matrix;

    public DrawerMatrixApp(Activity context, ViewGroup mRoot) {
        mContextReference = new WeakReference<Activity>(context);
        // The outside-tap layer comes from the activity's own layout rather than being created
        // here, so that layout must contain this id.
        touchLayout = (RelativeLayout) mContextReference.get().findViewById(R.id.matrix_layout);
        // With attachToRoot set to true, inflate returns mRoot itself, so hiding it hides the
        // whole root until the first moveDrawer call.
        drawer_matrix = LayoutInflater.from(context).inflate(R.layout.layout1701439900727, mRoot, true);
        drawer_matrix.setVisibility(View.INVISIBLE);
        matrix_parent = (RelativeLayout) mRoot.findViewById(R.id.matrix_parent);
        matrix_list = (LinearLayout) mRoot.findViewById(R.id.matrix_list);
        title = (ImageView) mRoot.findViewById(R.id.title);
        title.setLongClickable(true);
        title.setVisibility(View.INVISIBLE);
        matrix_parent.post(new Runnable() {
            @Override
            public void run() {
                initPosition();
                // isShowDrawer is still false here, so this first call opens the drawer.
                moveDrawer();
            }
        });
        // Created on the constructor's thread, which therefore needs a Looper, normally the main
        // thread.
        Handler mHandler = new Handler();
        // Close the drawer again after a short delay and enable user interaction
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Fires after the 600 ms opening slide has ended, so the isMoving guard does not
                // drop this closing call.
                moveDrawer();
                initEvents();
            }
        }, 2500);

    }

    public void initPosition() {
        matrix_parent.setX(-(matrix_parent.getWidth() - title.getWidth()));
        title.setY(title.getHeight() / 2);
    }

    public void initEvents() {
        title.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP)
                    moveDrawer();
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    View parent_view = (View) v.getParent();
                    int parent_height = parent_view.getHeight();
                    int dialog_height = v.getHeight();
                    int y = (int) (event.getRawY() - parent_height / 2 + dialog_height);
                    if (y < dialog_height / 2)
                        y = dialog_height / 2;
                    if (y > (parent_height - dialog_height - dialog_height / 2)) {
                        y = (parent_height - dialog_height - dialog_height / 2);
                    }
                    v.setY(y);
                    Log.d(TAG, "onTouch: " + y);
                }
                return false;
            }
        });
        touchLayout.setLongClickable(true);
        touchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDrawer();
            }
        });
        touchLayout.setVisibility(View.INVISIBLE);
    }

    private void closeDrawer() {
        if (isShowDrawer)
            moveDrawer();
    }

    private void moveDrawer() {
        if (isMoving)
            return;
        // Makes the root visible on the first toggle; later calls leave it as it is.
        drawer_matrix.setVisibility(View.VISIBLE);

        int wd = matrix_parent.getWidth() - title.getWidth();
        int targetX = isShowDrawer ? -wd : 0;
        TranslateAnimation animation = null;
        if (isShowDrawer)
            animation = new TranslateAnimation(matrix_parent.getX(), -wd, 0
                , 0);
        else {
            // Called only when opening, and paired with showAll in onAnimationEnd after a close.
            AdSdkInterfaceManager.getInstance().hideAll();
            animation = new TranslateAnimation(matrix_parent.getX(), wd, 0
                , 0);
        }
        animation.setDuration(600);
        animation.setInterpolator(new LinearInterpolator());
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                matrix_parent.clearAnimation();
                matrix_parent.setX(targetX);
                isMoving = false;
                // isShowDrawer was already flipped when the slide started, so false here means the
                // drawer has just finished closing.
                if (!isShowDrawer)
                    AdSdkInterfaceManager.getInstance().showAll();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        matrix_parent.startAnimation(animation);
        // Reads the state before the flip: opening hides the tab and shows the outside-tap layer,
        // closing does the reverse.
        title.setVisibility(isShowDrawer ? View.VISIBLE : View.INVISIBLE);
        touchLayout.setVisibility(isShowDrawer ? View.INVISIBLE : View.VISIBLE);
        isShowDrawer = !isShowDrawer;
        isMoving = true;

    }

    public void setNavigateDatas(List<NavigateData> navigateDatas) {
        // Reads at most four entries; a shorter list makes get(i) throw, and the catch logs the
        // error and ends the loop, keeping the tiles already added.
        for (int i = 0; i < 4; i++) {
            try {
                final NavigateData data = navigateDatas.get(i);
                String gameID = data.getPackage_name();
                final String url = data.getPic_url();
                String tempURL = url;
                // An empty picture URL falls back to a fixed default icon address.
                if (TextUtils.isEmpty(tempURL))
                    tempURL = "https://assets.example/shareImg/happy_hospital3/icon_144.png";
                int gameid = data.getId();
                // The cache file is keyed by the numeric id, e.g. id 42 gives filesDir/jzs/42.png;
                // if that file exists, the download is skipped.
                final String path = mContextReference.get().getFilesDir().getPath() + "/jzs/" + gameid + ".png";
                final ImageView image = new ImageView(mContextReference.get());
                // Tapping an icon passes the whole entry to goToMarket, with 0 as the third
                // argument.
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UUtils.goToMarket(mContextReference.get(), data, 0);
                    }
                });
                if (!FileInner.Exists(path)) {
                    Downloader.addLoadTask(path, tempURL, new CompletionHandler<String>() {
                        @Override
                        public void complete() {

                        }

                        @Override
                        public void complete(String retValue) {
                            // A null result is treated as failure and leaves the image empty.
                            if (retValue != null) {
                                setIcon(image, path);
                            }
                        }

                        @Override
                        public void setProgressData(String progress) {

                        }
                    }, false);
                } else {
                    setIcon(image, path);
                }

                int dw = UIHelper.dip2px(mContextReference.get(), 50);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dw, dw, 1);
                params.gravity = Gravity.CENTER;
                // The view is added at once, before it has an icon; setIcon fills it in later when
                // the file is ready.
                matrix_list.addView(image, params);

            } catch (Exception e) {
                e.printStackTrace();
                break;
            }
        }
    }

    /**
     * Opens the file on the calling thread, which can be a download callback thread, then decodes
     * and assigns the bitmap on the UI thread; a missing file throws here, is only logged, and
     * leaves the image empty.
     */
    private void setIcon(final ImageView icon, String path) {
        try {
            final InputStream inputStream = new FileInputStream(path);
            mContextReference.get().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // decodeStream returns null for data it cannot decode, and
                    // setImageBitmap(null) then leaves the view without an image.
                    Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                    try {
                        // Closed here, after decoding, because the stream is opened outside this
                        // runnable.
                        inputStream.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    icon.setImageBitmap(bitmap);
                    icon.setVisibility(View.VISIBLE);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void update(List<NavigateData> navigateDatas) {
        // Removes existing icons first, because setNavigateDatas only appends.
        matrix_list.removeAllViews();
        setNavigateDatas(navigateDatas);
    }
}
