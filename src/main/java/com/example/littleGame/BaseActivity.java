/*
 * Base Android activity for the game screens: it keeps the screen on, listens for network changes,
 * and passes lifecycle events on to the HTTP, ad and timer singletons. Permission checks feed into
 * initSdks, which completes a stored callback with "true" once, whether or not the permissions
 * were granted. initUI wires the loading overlay's debug, quit, buy-guide, video-guide and
 * text-entry controls, so the content view that holds those ids must already be set.
 * guideVideoAdShowInfo and currentRoomId track rewarded-video counts per room, and GuideVideoAd,
 * the video button callback and isXiaozhenLock share them.
 */
package com.example.littleGame;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;

import com.alibaba.fastjson.JSONArray;
import com.example.littleGame.game.GameConst;
import com.example.littleGame.game.GameUtil;
import com.example.littleGame.model.DataManager;
import com.example.littleGame.model.PayInfo;
import com.example.littleGame.model.PersistenceData;
import com.example.littleGame.net.NetStateChangeObserver;
import com.example.littleGame.net.NetStateChangeReceiver;
import com.example.littleGame.net.NetworkType;
import com.example.littleGame.net.NetworkUtil;
import com.example.littleGame.operation.MainTimer;
import com.example.littleGame.service.SDKInterface;
import com.example.littleGame.utils.HttpUtils;
import com.zendavo.zendavo.R;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cocos2dx.javascript.AllAppTask;
import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.activitys.DIYCollectionMall;
import org.cocos2dx.javascript.ad.AdSdkInterfaceManager;
import org.cocos2dx.javascript.pay.PayActivity;
import org.cocos2dx.javascript.service.SDKConfig;
import org.cocos2dx.javascript.utils.AnalyticsHaiwi;
import org.cocos2dx.javascript.utils.CCJsApi;
import org.cocos2dx.javascript.utils.DeviceInfoCollect;
import org.cocos2dx.javascript.utils.ReflectionCallUtil;
import org.cocos2dx.lib.Utils;

import wendu.dsbridge.CompletionHandler;
import wendu.dsbridge.DWebView;

/**
 * Many SDKInterface methods have empty bodies here, so a call made through this class does nothing
 * unless a subclass overrides it.
 */
public class BaseActivity extends Activity implements SDKInterface, NetStateChangeObserver {

    /**
     * Static, so one value is shared by every activity that extends this class; onResume and
     * touches on loading_parent both set it.
     */
    public static long touchTime = System.currentTimeMillis();
    /**
     * Set only in onResume, at the same instant as touchTime.
     */
    public static long onResumeTime = System.currentTimeMillis();

    private static final int REQUEST_PERMISSIONS_CODE = 100;
    private Animation animation;

    public GameUtil mGameUtil;
    public String appId = "";
    public String userId = "";

    private List<String> mNeedRequestPMSList = new ArrayList<String>();

    /**
     * Time of the last back press that showed the quit toast; it starts at 0, so the first press
     * always shows the toast.
     */
    private long exitTime = 0;
    /**
     * Counts debug-button taps made within 2 seconds of each other; see the click listener in
     * initUI.
     */
    private int clickNum;
    private long clickTime = System.currentTimeMillis();
    private String nativeAdId = "";
    /**
     * isNetConnected fills this in lazily, and onNetConnected and onNetDisconnected overwrite it.
     */
    int netConnected = -1; // -1 未检测 0 无网 1有网
    /**
     * Completed at most once: initSdks sends "true" and then clears it.
     */
    private CompletionHandler<String> permissionsCallback;
    private Handler delayedHandler;
    private Runnable delayedRunnable;

    /**
     * Uses the appId field as it is at call time, so assign appId before calling; otherwise it
     * stays "".
     */
    public void initGameUtil(DWebView webview) {
        mGameUtil = new GameUtil(appId, webview, this);
    }

    public void initGameUtil(String appid) {
        mGameUtil = new GameUtil(appid, this);
    }

    public GameUtil getGameUtil() {
        return mGameUtil;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //防锁屏处理
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        /**SDK**/
        initSdks();
        NetStateChangeReceiver.registerReceiver(this);

    }

    /**
     * The Handler binds to the calling thread's Looper, so call this from a thread that has one;
     * after 10 * 1000 ms the runnable moves onto the UI thread to call closeTitleLayer.
     */
    public void delayedCloseTitleLayer() {
        // Each call replaces the stored handler and runnable, so closeDelayedTimer can cancel only
        // the latest one.
        delayedHandler = new Handler();
        delayedRunnable = new Runnable() {
            @Override
            public void run() {
                BaseActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        closeTitleLayer();

                    }
                });
            }
        };

        delayedHandler.postDelayed(delayedRunnable, 10 * 1000);
    }

    public void closeDelayedTimer() {
        // Does nothing if no close was ever scheduled; otherwise it removes the pending runnable
        // and drops both references.
        if (delayedHandler != null) {
            delayedHandler.removeCallbacks(delayedRunnable);
            this.delayedHandler = null;
            this.delayedRunnable = null;
        }
    }

    public void setIcon(final ImageView collectIcon, String url) {
        try {
            // The file opens on the calling thread; if that fails, the exception is printed and
            // the image view is left as it was.
            final InputStream stream = new FileInputStream(url);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Decoding, closing the stream and showing the view all happen later on the UI
                    // thread, in that order.
                    collectIcon.setImageBitmap(BitmapFactory.decodeStream(stream));
                    try {
                        stream.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    collectIcon.setVisibility(View.VISIBLE);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * One animation field is shared by every view passed to setClickAction, so pressing a second
     * view cancels the first view's animation.
     */
    private void clearAnimation() {
        if (animation != null) {
            animation.cancel();
            animation = null;
        }
    }

    public void setClickAction(View view) {
        view.setOnTouchListener(new View.OnTouchListener() {

            @Override

            public boolean onTouch(View v, MotionEvent event) {

                // Only ACTION_DOWN (scale down) and ACTION_UP (scale up) start an animation; move,
                // cancel and other actions change nothing.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    clearAnimation();
                    animation = AnimationUtils.loadAnimation(view.getContext(), R.anim.scale_down);
                    view.startAnimation(animation);
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    clearAnimation();
                    animation = AnimationUtils.loadAnimation(view.getContext(), R.anim.scale_up);
                    view.startAnimation(animation);
                }

                // Returning false leaves the event unconsumed, so the click listeners set on the
                // same views still fire.
                return false;
            }

        });
    }

    @Override
    public void alipay(String order_info, CompletionHandler<String> handler) {

        final Runnable payRunnable = new Runnable() {

            @Override
            public void run() {

                return;
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();

    }


    /**
     * ***********  以下为PhoneStatePermission 权限检查逻辑   ********
     */

    public void initSdks() {
        // Runs from onCreate and after every permission result for code 100, but completes the
        // callback only if one is pending, then clears it so a second call sends nothing.
        if (this.permissionsCallback != null) {
            this.permissionsCallback.complete("true");
            this.permissionsCallback = null;
        }
    }

    public void setRequestPermissionsCallback(CompletionHandler<String> callback) {
        // Replaces any earlier callback without completing it.
        this.permissionsCallback = callback;
    }

    @Deprecated
    private void permissionTipsDialog() {
    }

    public void checkAndRequestPermissions() {
        List<String> permissionNeeded = new ArrayList<String>();
        permissionNeeded.add(Manifest.permission.READ_PHONE_STATE);
        permissionNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Cleared so that permissions missing on an earlier call are not requested again once
        // granted.
        mNeedRequestPMSList.clear();

        for (String needPermission : permissionNeeded) {
            if (ActivityCompat.checkSelfPermission(this, needPermission) != PackageManager.PERMISSION_GRANTED) {
                mNeedRequestPMSList.add(needPermission);
            }
        }
        // 用户已经全部授权
        if (mNeedRequestPMSList.size() == 0) {
            // Every permission is already granted, so no system dialog is shown and setup
            // continues at once.
            initSdks();
        } else {
            String[] permissions = new String[mNeedRequestPMSList.size()];
            mNeedRequestPMSList.toArray(permissions);
            // The answer arrives in onRequestPermissionsResult under REQUEST_PERMISSIONS_CODE
            // (100).
            ActivityCompat.requestPermissions(this, permissions, REQUEST_PERMISSIONS_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Granted or denied makes no difference: the request time is saved and initSdks runs
        // either way.
        if (requestCode == REQUEST_PERMISSIONS_CODE) {
            Log.e("PERMISSIONS", "permissions: " + permissions.toString());
            Log.e("PERMISSIONS", "grantResults: " + grantResults.toString());
            PersistenceData.getInstance().saveRequestPermissionsTime();
            initSdks();
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded for every request code, not only 100.
        DeviceInfoCollect.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void checkShowAds() {

    }

    @Override
    protected void onResume() {
        // Chained assignment gives both static timestamps the same value.
        onResumeTime = touchTime = System.currentTimeMillis();

        super.onResume();

        // Passes mGameUtil as it is now; it stays null until one of the initGameUtil overloads has
        // run.
        HttpUtils.onResume(mGameUtil);

        ReflectionCallUtil.stepSdkContext(this);
        AdSdkInterfaceManager.getInstance().onResume(this);
        // Registered only while resumed; onPause removes it again, while the receiver itself stays
        // registered from onCreate to onDestroy.
        NetStateChangeReceiver.registerObserver(this);
        MainTimer.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // When the activity is finishing, the HTTP and ad pause calls are skipped, but the
        // observer is still unregistered and the timer still paused.
        if (!isFinishing()) {
            HttpUtils.onPause(mGameUtil);
            /**SDK**/

            AdSdkInterfaceManager.getInstance().onPause(this);
        }
        NetStateChangeReceiver.unRegisterObserver(this);
        MainTimer.getInstance().onPause();
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

        /**SDK**/
        // 避免内存泄漏

        clearAnimation();
        destroyAds();

        // Matches registerReceiver in onCreate.
        NetStateChangeReceiver.unRegisterReceiver(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        super.onActivityResult(requestCode, resultCode, intent);

        // Only the splash-ad request code triggers initTitleLayer; other codes, including 1542
        // from onOpenDebug, are ignored here.
        if (requestCode == GameConst.MINIGAME_SPLASHAD_ACTIVITY_TAG) {
            initTitleLayer();
        }
    }

    @Override
    protected void onRestart() {

        super.onRestart();
    }

    @Override
    protected void onStop() {
        // Persisted data is saved before the superclass stops the activity.
        PersistenceData.getInstance().onStop();
        super.onStop();
    }


    @Override
    public void onBackPressed() {

        // 距上次按返回超过2秒时提示，2秒内再按则退出
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            // Example: exitTime 0, press at 10,000 ms shows the toast and stores 10,000; a press
            // at 11,500 is 1,500 ms later and finishes; a press at 12,500 would show the toast
            // again. exitTime updates even when no toast is shown.
            if (!isFinishing())
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.quit), Toast.LENGTH_SHORT)
                        .show();
            exitTime = System.currentTimeMillis();
        } else {
            finish();
        }
    }

    @Override
    public void notifyOrderOver(String order_info, CompletionHandler<String> handler) {

    }

    @Override
    public void miLogin(CompletionHandler<String> handler) {

    }

    @Override
    public void miAutoLogin(CompletionHandler<String> handler) {

    }

    @Override
    public void huaweiLogin(CompletionHandler<String> handler) {

    }

    @Override
    public void huaweiAutoLogin(CompletionHandler<String> handler) {

    }

    @Override
    public void logout(CompletionHandler<String> handler) {

    }

    @Override
    public void backToGameActivity() {

    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onRestoreInstanceState(@Nullable Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void openCommonMall() {
        // Opens PayActivity by explicit class; ACTION_MAIN does not affect which activity
        // resolves.
        Intent intent = new Intent(android.content.Intent.ACTION_MAIN);
        intent.setClass(BaseActivity.this, PayActivity.class);
        startActivity(intent);
    }

    public void saveNativeAdId(String nativeAdId) {
        this.nativeAdId = nativeAdId;
    }

    public void openShareBoard(String shareShareTitle, String shareSubTitle, String shareURL, CompletionHandler<Boolean> handler) {
    }

    public String getSceneName() {
        // StartGameActivity always reports the fixed scene "main-erge"; other screens report the
        // GameUtil app id, or "" before initGameUtil.
        if (this instanceof StartGameActivity) {
            return "main-erge";
        } else {
            if (getGameUtil() != null) {
                return getGameUtil().getAppId();
            } else {
                return "";
            }
        }
    }

    public boolean isNetConnected() {
        // Checks the network only while the cache is still -1; after that it returns the cached
        // value that the observer callbacks maintain.
        if (netConnected == -1) { //未检测
            if (NetworkUtil.getNetworkType(this) == NetworkType.NETWORK_NO) {
                netConnected = 0;
            } else {
                netConnected = 1;
            }
        }
        return netConnected == 1;
    }

    boolean isMainMiniGame(String appId) {
        // A null appId gives false, because equals(null) is false.
        String mainMiniGameId = GameUtil.getModifiedGameId(this, SDKConfig.YYWL_APP_ID);
        if (mainMiniGameId.equals(appId)) {
            return true;
        }
        return false;
    }

    @Override
    public void checkMissOrders(CompletionHandler<String> handler) {

    }

    @Override
    public void onNetDisconnected() {
        // The cache is set before the analytics call, so isNetConnected reports false from here
        // on.
        netConnected = 0;
        // AppActivity reports whether its current game is the main mini game, StartGameActivity
        // always reports true, and any other screen reports false.
        if (this instanceof AppActivity) {
            AppActivity appActivity = (AppActivity) this;
            AnalyticsHaiwi.getInstance().saveNetStatus(isMainMiniGame(appActivity.m_cur_gameid));
        } else if (this instanceof StartGameActivity) {
            AnalyticsHaiwi.getInstance().saveNetStatus(true);
        } else {
            AnalyticsHaiwi.getInstance().saveNetStatus(false);
        }
    }

    @Override
    public void onNetConnected(NetworkType networkType) {
        // Reconnecting only updates the cache and makes no analytics call.
        netConnected = 1;
    }

    @Override
    public void wechatAppPay(final String wxPayOrderInfo, CompletionHandler<String> handler) {

    }

    /**
     * 华为支付
     */
    @Override
    public void huaweiPay(String mPayInfo, String billno, CompletionHandler<String> handler) {

    }

    @Override
    public void oneClickLogin(CompletionHandler<String> handler) {

    }

    @Override
    public void wechatPay(PayInfo payInfo, CompletionHandler<String> handler) {

    }

    @Override
    public void xiaomiPay(final String orderInfo, CompletionHandler<String> handler) {

    }

    public void getThirdAuth(int platform, CompletionHandler<String> handler) {

    }

    @Override
    public void huaweiLogout(CompletionHandler<String> handler) {

    }

    public void onOpenDebug() {
        Intent intent = new Intent(android.content.Intent.ACTION_MAIN);
        intent.setClass(BaseActivity.this, DIYCollectionMall.class);
        // The result comes back through onActivityResult with code 1542, which that method does
        // not act on.
        startActivityForResult(intent, 1542);
    }

    public void initUI() {

        // Touches anywhere on the loading overlay update touchTime and take focus from the edit
        // box; returning false passes the touch on.
        findViewById(R.id.loading_parent).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                touchTime = System.currentTimeMillis();
                clearEditForce();
                return false;
            }
        });

        findViewById(R.id.debug_button).setVisibility(View.VISIBLE);
        findViewById(R.id.debug_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap more than 2 s after the previous one resets the count and is not counted.
                // Example: after a pause, one tap resets the count to 0, then 20 more taps each
                // under 2 s apart bring clickNum to 20, which opens debug and resets the count.
                long nowTime = System.currentTimeMillis();
                if (nowTime - clickTime > 2000) {
                    clickNum = 0;
                    clickTime = nowTime;
                    return;
                }
                clickTime = nowTime;
                clickNum++;
                if (clickNum >= 20) {
                    clickNum = 0;
                    onOpenDebug();
                }

            }
        });
        // Views looked up here without a null check must be in the layout; the quit listener also
        // casts this to AppActivity, so initUI fits only AppActivity subclasses.
        final ImageView quit = findViewById(R.id.btn_game_panel_quit);
        quit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quit.setVisibility(View.INVISIBLE);
                ((AppActivity) BaseActivity.this).CloseGame(true);
            }
        });
        setClickAction(quit);

        final ConstraintLayout buy_guide_layout = findViewById(R.id.buy_guide_layout);
        // The buy guide is optional in the layout; it starts hidden and visibleBuyGuideLayout
        // shows it.
        if (buy_guide_layout != null) {

            buy_guide_layout.setVisibility(View.INVISIBLE);
            buy_guide_layout.setLongClickable(true);

            ConstraintLayout common_layout = buy_guide_layout.findViewById(R.id.common_layout);
            ConstraintLayout free_buy_layout = buy_guide_layout.findViewById(R.id.free_buy_layout);

            ImageView free_buy_btn = free_buy_layout.findViewById(R.id.free_buy_btn);
            setClickAction(free_buy_btn);
            // Opens PayActivity with a Bundle under "data" that sets isAutoBuyFree to true, after
            // hiding the guide.
            free_buy_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d("BASE", "onClick:" + "11111111111111");
                    buy_guide_layout.setVisibility(View.INVISIBLE);
                    Intent intent = new Intent(android.content.Intent.ACTION_MAIN);
                    intent.setClass(BaseActivity.this, PayActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isAutoBuyFree", true);
                    intent.putExtra("data", bundle);
                    startActivity(intent);
                }
            });
            ImageView close2 = free_buy_layout.findViewById(R.id.guide_close2);
            setClickAction(close2);
            close2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    buy_guide_layout.setVisibility(View.INVISIBLE);
                }
            });

            ImageView guide_close = common_layout.findViewById(R.id.guide_close);
            setClickAction(guide_close);
            guide_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    buy_guide_layout.setVisibility(View.INVISIBLE);
                }
            });

            ImageView buy_guide_btn = common_layout.findViewById(R.id.buy_guide_btn);
            setClickAction(buy_guide_btn);
            buy_guide_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d("BASE", "onClick:" + "11111111111111");
                    buy_guide_layout.setVisibility(View.INVISIBLE);

                    // Hides the guide, then opens the same store screen as openCommonMall.
                    openCommonMall();
                }
            });
        }


        final ConstraintLayout video_guide_layout = findViewById(R.id.video_guide_layout);
        if (video_guide_layout != null) {
            // Starts hidden; updateAdNumText makes it visible again.
            video_guide_layout.setVisibility(View.INVISIBLE);
            ImageView video_mall_btn = video_guide_layout.findViewById(R.id.buy_guide_mall_btn);
            ImageView video_btn = video_guide_layout.findViewById(R.id.video_guide_btn);
            ImageView video_close = video_guide_layout.findViewById(R.id.video_close);
            setClickAction(video_mall_btn);
            setClickAction(video_btn);
            setClickAction(video_close);

            video_mall_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openCommonMall();
                }
            });
            video_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    AdSdkInterfaceManager.getInstance().showRewardVideoAd(BaseActivity.this, new CompletionHandler<String>() {
                        @Override
                        public void complete() {
                        }

                        @Override
                        public void complete(String ret) {
                            // Only the result "1" counts as a watched video. The count goes to
                            // currentRoomId as it is when the callback runs, not when the button
                            // was pressed. The tenth successful view of a room, which unlocks
                            // it, sends "1" to xiaozhen_unlock.
                            if ("1".equals(ret)) {
                                //获取到广告次数
                                int oldValue = guideVideoAdShowInfo.get(currentRoomId);
                                // The count is unboxed to int, so GuideVideoAd must already have
                                // put currentRoomId into the map.
                                int newValue = oldValue + 1;
                                guideVideoAdShowInfo.put(currentRoomId, newValue);
                                updateAdNumText();
                                // The check is == 10, so the unlock call goes out once: the 11th
                                // and later views of a room send nothing more.
                                if (newValue == 10) {
                                    CCJsApi.callJsCallback("xiaozhen_unlock", "1", -1);
                                }
                            }
                        }

                        @Override
                        public void setProgressData(String s) {

                        }
                    });
                }
            });

            video_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sends "-1" to the same callback but leaves the layout visible; it is not
                    // hidden here.
                    CCJsApi.callJsCallback("xiaozhen_unlock", "-1", -1);
                }
            });


            // Looked up only inside the video-guide branch, so the edit box gets its listeners
            // only when video_guide_layout exists.
            final EditText editText = findViewById(R.id.editText);
            if (editText != null) {
                editText.setSingleLine();
                editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
                editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        // Done, Send and Next all clear focus, which runs the hide-and-report
                        // branch of the focus listener.
                        if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_NEXT) {
                            editText.clearFocus();
                            return true;
                        }
                        return false;
                    }
                });

                editText.setOnKeyListener(new View.OnKeyListener() {

                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        // Only the key-up of Back is handled and consumed, so the key-down passes
                        // on.
                        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                            editText.clearFocus();
                            return true;
                        }
                        return false;
                    }
                });

                editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) {
                            // Gaining focus, as showEdit causes, opens the soft keyboard.
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                        } else {
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);//隐藏键盘
                            // The text is read and reported before the field is cleared below;
                            // swapping those steps would report an empty string.
                            AllAppTask.onEditReturn(editText.getText().toString());
                            Utils.hideVirtualButton();
                            editText.setVisibility(View.INVISIBLE);
                            editText.getText().clear();
                        }
                    }
                });
            }

        }
    }

    /**
     * Maps room id to the number of rewarded videos watched; entries are never removed, so counts
     * last for this activity instance.
     */
    Map<String, Integer> guideVideoAdShowInfo = new HashMap<>();
    /**
     * Stays "" until GuideVideoAd selects a room.
     */
    private String currentRoomId = "";

    public void showEdit() {
        final EditText editText = findViewById(R.id.editText);
        if (editText != null) {
            editText.setVisibility(View.VISIBLE);
            // requestFocus fires the focus listener set in initUI, which shows the keyboard.
            editText.requestFocus();
        }
    }

    public void clearEditForce() {
        final EditText editText = findViewById(R.id.editText);
        if (editText != null) {
            // If the box had focus, this runs the hide, report and clear steps; otherwise nothing
            // changes.
            editText.clearFocus();
        }
    }

    public void updateAdNumText() {
        final ConstraintLayout video_guide_layout = findViewById(R.id.video_guide_layout);
        if (video_guide_layout != null) {

            // Showing the count also makes the video guide visible.
            video_guide_layout.setVisibility(View.VISIBLE);
            TextView num_text = video_guide_layout.findViewById(R.id.video_num_text);
            // A count of 3 gives "3/ 10".
            num_text.setText(String.format("%d/ 10", guideVideoAdShowInfo.get(currentRoomId)));
        }

    }

    @Deprecated
    public void closeTitleLayer() {

    }

    public void GuideVideoAd(final String roomId) {
        // A room seen before keeps its count, so coming back to it resumes its progress rather
        // than starting from 0.
        if (!guideVideoAdShowInfo.containsKey(roomId)) {
            guideVideoAdShowInfo.put(roomId, 0);
        }
        currentRoomId = roomId;
        updateAdNumText();
    }

    public boolean isXiaozhenLock(final String roomId) {
        // A room is locked when it is unknown or its count is below 10; a count of 9 returns true
        // and 10 returns false.
        return !guideVideoAdShowInfo.containsKey(roomId) || guideVideoAdShowInfo.get(roomId) < 10;
    }

    @Deprecated
    public void initTitleLayer() {
    }

    protected void OnReset() {
    }

    /**
     * Per activity instance: the buy guide appears at most once per instance.
     */
    private boolean isFirstShowGame = false;

    public void onMinigameShow(final String gameid) {
        // getGameUtil() is dereferenced here, so initGameUtil must have run; VIP-C users skip both
        // the guide and the ad check.
        if (!getGameUtil().getIsVipC()) {
            if (isMainMiniGame(gameid) && !isFirstShowGame) {
                isFirstShowGame = true;
                visibleBuyGuideLayout();
            }
            checkShowAds();
        }
    }

    public void visibleBuyGuideLayout() {
        final ConstraintLayout buy_guide_layout = findViewById(R.id.buy_guide_layout);
        // No null check here, unlike initUI, so the layout must contain buy_guide_layout.
        buy_guide_layout.setVisibility(View.VISIBLE);
    }


    @Override
    public void showBannerAd(int pos) {

        JSONArray adConfigs = DataManager.getInstance().getAdSwitchConfig();
        // Example: config [1, 0] shows a native ad and returns, [0, 0] shows nothing, and a
        // nonzero second entry moves on to the banner checks below.
        if (adConfigs.getInteger(1) == 0) {
            if (adConfigs.getInteger(0) == 1) {
                AdSdkInterfaceManager.getInstance().showNativeAd(this);
            }
            return;
        }
        if (!mGameUtil.isOpenBIAds()) {
            return;
        }
        LinearLayout bannerView = findViewById(R.id.bannerLayout);
        // Banners are skipped for VIP users and on layouts without bannerLayout.
        if (mGameUtil.getIsVip() || bannerView == null) {
            return;
        }
        AdSdkInterfaceManager.getInstance().showBannerAds(this, bannerView, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        }, pos);
    }

    private void destroyAds() {
    }

    public void pauseWebview() {
    }

    public void resumeWebview() {
    }
}
