/*
 * Runs a horizontally scrolling shop screen with two purchasable items, a looping video behind the
 * first item, buttons to buy, claim or restore purchases, and a collapsible panel showing the
 * user's id. onCreate wires the views, starts a price fetch and a login refresh, and prepares the
 * MediaPlayer, whose prepared callback schedules videoRunnable through the Scheduler 3000 ms
 * later. From then on, the scroll position drives openVideo, which steers either the pending task
 * or the player, depending on isOpenVideo[0]. updateButtons turns DataManager purchase flags and
 * local-storage claim markers into button visibility, and runs after login, after each payment
 * result and after a restore.
 */
package org.cocos2dx.javascript.activitys;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.example.littleGame.MyApplication;
import com.example.littleGame.model.DataManager;
import com.example.littleGame.operation.Scheduler;
import com.example.littleGame.utils.HttpResponseCall;
import com.example.littleGame.utils.HttpUtils;
import com.example.littleGame.utils.LocalStorageHelp;
import com.example.littleGame.utils.UUtils;
import com.zendavo.zendavo.R;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.cocos2dx.javascript.activitys.ui.ShapedVideoView;
import org.cocos2dx.javascript.pay.RechargeData;
import org.cocos2dx.javascript.ui.UiUtils;
import org.cocos2dx.javascript.utils.ReflectionCallUtil;

import wendu.dsbridge.CompletionHandler;

public class DIYCollectionMall extends Activity implements View.OnClickListener {
    MediaPlayer mediaPlayer1;
    /**
     * True while the player volume is 1; the audio button sets the volume and icon from the
     * current value, then flips it.
     */
    boolean audioOn = true;
    /**
     * Taken from the int "index" extra, defaulting to 0; 0 leaves the scroll at the start, and any
     * other value scrolls fully right once layout is done.
     */
    private int showIndex = 0;
    /**
     * Only element 0 is ever read or written; once true, openVideo starts and pauses the player
     * directly instead of resuming or pausing the scheduled task.
     */
    boolean[] isOpenVideo = {false, false};
    HorizontalScrollView scrollView;
    private Animation animation;
    ProgressDialog dialog;
    ImageView bigItem_img1, audioBtn;
    private Scheduler scheduler;
    /**
     * Static gate checked in onCreate for both the prepared callback and the scroll listener;
     * nothing in this class assigns it.
     */
    private static boolean IS_OPEN_VIDEO = true;
    /**
     * getAndSet(true) in onResume returns false only on the first call, so the resume that follows
     * onCreate does not try to restart playback.
     */
    final AtomicBoolean isNotFirstOnResume = new AtomicBoolean(false);
    private boolean isLeft = true;
    ShapedVideoView videoView;
    /**
     * Handle returned by scheduler.schedulerOnce in firstOpen; stays null until the player reports
     * prepared, and openVideo returns early while it is null.
     */
    Scheduler.Task videoPlayTask;
    TextView mall_price_label1, mall_price_label2, mall_id_text;
    RelativeLayout mall_item1, buyBtnLayout1, buyBtnLayout2, getBtnLayout1, getBtnLayout2, overBtnLayout1, overBtnLayout2, mall_id_layout;

    /**
     * Scheduled by firstOpen through the Scheduler; starts the looping playback, then hides the
     * cover image after a short delay.
     */
    Runnable videoRunnable = new Runnable() {
        @Override
        public void run() {
            mediaPlayer1.start();
            // The cover image stays for 120 ms after start. isOpenVideo[0] turns true only then,
            // so until that point openVideo still acts on the task rather than the player.
            bigItem_img1.postDelayed(new Runnable() {
                @Override
                public void run() {
                    bigItem_img1.setVisibility(View.INVISIBLE);
                    isOpenVideo[0] = true;

                }

            }, 120);
        }
    };

    /**
     * Set false in onPause and true in onResume, so it reflects whether the activity is in the
     * resumed state.
     */
    boolean isRunning = false;

    /**
     * The order inside matters: handler and runnable are assigned before any touch can reach
     * closeIdLayout, and the prepared listener is set on mediaPlayer1 before prepare() is called,
     * so that the callback can schedule the first playback.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout1701439900737);
        UiUtils.showDeviceWindowInfo(this);
        Intent intent = getIntent();
        if (intent != null) {
            showIndex = intent.getIntExtra("index", 0);
        }
        videoView = findViewById(R.id.video_view);
        mall_item1 = findViewById(R.id.mall_item1);
        bigItem_img1 = findViewById(R.id.bigItem_img1);
        scrollView = findViewById(R.id.scrollView);
        mall_price_label1 = findViewById(R.id.mall_price_label1);
        mall_price_label2 = findViewById(R.id.mall_price_label2);
        buyBtnLayout1 = findViewById(R.id.buy_btn1);
        buyBtnLayout2 = findViewById(R.id.buy_btn2);
        getBtnLayout1 = findViewById(R.id.lingqu_btn1);
        getBtnLayout2 = findViewById(R.id.lingqu_btn2);
        overBtnLayout1 = findViewById(R.id.buyover_btn1);
        overBtnLayout2 = findViewById(R.id.buyover_btn2);
        mall_id_layout = findViewById(R.id.mall_id_layout);
        mall_id_text = findViewById(R.id.mall_id_text);
        audioBtn = findViewById(R.id.audio_btn);

        // Every click listener here is this activity, and onClick dispatches by view id; buy_btn1
        // and buy_btn2 are the same views as buyBtnLayout1 and buyBtnLayout2, whose listeners
        // updateButtons clears for owned items.
        findViewById(R.id.bigheji_back).setOnClickListener(this);
        findViewById(R.id.buy_btn1).setOnClickListener(this);
        findViewById(R.id.buy_btn2).setOnClickListener(this);
        findViewById(R.id.retset_buy_button).setOnClickListener(this);
        findViewById(R.id.rebuy_text).setOnClickListener(this);

        findViewById(R.id.idBtn).setOnClickListener(this);
        findViewById(R.id.idTextBtn).setOnClickListener(this);

        audioBtn.setOnClickListener(this);

        SpannableString spannableString = new SpannableString("RESUME PURCHASES");
// 为文本添加下划线
        spannableString.setSpan(new UnderlineSpan(), 0, spannableString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
// 将带下划线的SpannableString设置给TextView
        ((TextView) findViewById(R.id.rebuy_text)).setText(spannableString);


        getBtnLayout1.setOnClickListener(this);
        getBtnLayout2.setOnClickListener(this);

        // runnable collapses the id panel; the idBtn branch posts it 3000 ms after opening, and
        // closeIdLayout removes any pending post first.
        handler = new Handler();
        runnable = new Runnable() {
            @Override
            public void run() {
                closeIdLayout();
            }
        };
        scheduler = new Scheduler();

        // Only the back button gets the touch-driven press animation; the buy buttons use
        // runClickEffect from onClick instead.
        setClickAction(findViewById(R.id.bigheji_back));

        // First pass uses whatever DataManager already holds; updateUI then logs in again and
        // calls updateButtons once more with fresh data.
        updateButtons();

        updateUI();

        ReflectionCallUtil.initGooglePay(this);
        // On response, DataManager builds the recharge list and updateText writes the prices;
        // errors are only logged, so the price labels keep their layout text.
        HttpUtils.rechargeInfo(new HttpResponseCall() {
            @Override
            public void onResponse(Object response) {
                DataManager.getInstance().generateRechargeData(new DataManager.GoogleRechargeDataListener() {
                    @Override
                    public void onData(List<RechargeData> rechargeDatas) {
                        if (rechargeDatas != null) {
                            Log.d("AAAAAAAAAAAA", "onData: " + rechargeDatas.toString());
                            updateText(rechargeDatas);
                        }
                    }
                });
            }

            @Override
            public void onError(Exception e) {
                Log.d("AAAAAAAAAAAA", "onData: " + e.toString());
            }
        }, 1);

        final View rootView = getWindow().getDecorView().findViewById(android.R.id.content);
        // 注册全局布局监听器来监听布局改变
        ViewTreeObserver vto = rootView.getViewTreeObserver();
        // The listener removes itself on its first call, so onUIloadOver runs exactly once, after
        // the first layout pass has given scrollView its measured sizes.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this); // 防止重复执行
                onUIloadOver();
            }
        });

        final SurfaceHolder holder = videoView.getHolder();

        mediaPlayer1 = MediaPlayer.create(this, R.raw.windding);
        videoView.setVisibility(View.VISIBLE);
        videoView.setDrawingCacheEnabled(false);

        mediaPlayer1.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (IS_OPEN_VIDEO) {
                    firstOpen();
                }

            }
        });
        // Attaches the player to the surface once it exists and detaches it when the surface is
        // destroyed, so frames are only rendered while a surface is alive.
        holder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder surfaceHolder) {
                mediaPlayer1.setDisplay(surfaceHolder);
            }

            @Override
            public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
                mediaPlayer1.setDisplay(null);
            }
        });
        mediaPlayer1.setVolume(1, 1);
        //设置为循环播放(loop为true的话表示循环播放)
        mediaPlayer1.setLooping(true);
        // Any exception from prepare() is swallowed, so a failed prepare produces no message and
        // playback only starts if the prepared callback fires.
        try {
            mediaPlayer1.prepare();
        } catch (Exception e) {
        }


        if (IS_OPEN_VIDEO) {
            // Fires on every scroll step. Example: with a scroll view 1000 px wide, scrollX below
            // 600 counts as the first item being in view and calls openVideo(0); 600 or more calls
            // openVideo(1).
            scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
                @Override
                public void onScrollChanged() {
                    int scrollX = scrollView.getScrollX();
                    Log.d("scrollX", "addOnScrollChangedListener: " + scrollX);
                    if (scrollX < scrollView.getWidth() * 0.6) {
                        openVideo(0);
                    } else {
                        openVideo(1);
                    }
                }
            });
        }
        // A touch-down anywhere on the scroll area collapses the id panel; returning false leaves
        // the event to the scroll view so scrolling still works.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    closeIdLayout();
                }
                return false;
            }
        });

    }

    /**
     * A showIndex of 0 pins the view to the left edge; any other value uses
     * fullScroll(FOCUS_RIGHT) to reach the right end, where the second item sits.
     */
    public void onUIloadOver() {
        if (showIndex == 0) {
            scrollView.scrollTo(0, 0);
        } else {
            scrollView.fullScroll(View.FOCUS_RIGHT);
        }
    }


    /**
     * The returned task is kept so openVideo can pause or resume it while the user scrolls away
     * and back before the first playback.
     */
    private void firstOpen() {
        videoPlayTask = scheduler.schedulerOnce(videoRunnable, 3000);
    }

    /**
     * Has two phases. Before the first playback, index 0 resumes the scheduled task and any other
     * index pauses it, doing nothing if the task does not exist yet. After the first playback,
     * index 0 hides the cover and starts the player, and any other index pauses it.
     */
    private void openVideo(int index) {
        if (isOpenVideo[0]) {
            if (index == 0) {
                bigItem_img1.setVisibility(View.INVISIBLE);
                mediaPlayer1.start();
            } else {
                mediaPlayer1.pause();
            }
        } else {
            if (videoPlayTask == null) return;
            if (index == 0) {
                videoPlayTask.resume();
            } else {
                videoPlayTask.pause();
            }
        }
    }

    /**
     * Both outcomes of the login call refresh the buttons, so a failed login still redraws them
     * from the data DataManager already has.
     */
    private void updateUI() {
        HttpUtils.androidLogin(new HttpResponseCall() {
            @Override
            public void onResponse(Object response) {
                updateButtons();
            }

            @Override
            public void onError(Exception e) {
                updateButtons();
            }
        });

    }

    /**
     * Runs on the UI thread because network callbacks call it. For each item (wedding maps to
     * layout 1, slots to layout 2): if it is not owned, the buy button shows and the finished
     * layout is hidden; if it is owned and its claim key ("ca_room1" or "ca_room2") is empty, the
     * claim layout shows and the finished layout is hidden; if it is owned and claimed, the
     * finished layout shows.
     */
    private void updateButtons() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                boolean purchased = DataManager.getInstance().isPurchased("slots");
                boolean isWedding = DataManager.getInstance().isPurchased("wedding");
                Log.d("jsw", "updateButtons: " + isWedding);
                // Owned items lose their buy click listener, so a tap cannot reach onClick even
                // before the visibility change lands.
                if (isWedding) {
                    buyBtnLayout1.setOnClickListener(null);
                }

                if (purchased) {
                    buyBtnLayout2.setOnClickListener(null);
                }

                // Posting this change queues it on the view's message loop, so it is applied after
                // the other visibility changes in this run.
                buyBtnLayout1.post(new Runnable() {
                    @Override
                    public void run() {
                        buyBtnLayout1.setVisibility(isWedding ? View.INVISIBLE : View.VISIBLE);
                    }
                });
                buyBtnLayout2.setVisibility(purchased ? View.INVISIBLE : View.VISIBLE);
                overBtnLayout1.setVisibility(isWedding ? View.VISIBLE : View.INVISIBLE);
                overBtnLayout2.setVisibility(purchased ? View.VISIBLE : View.INVISIBLE);

                if (isWedding) {
                    if (TextUtils.isEmpty(LocalStorageHelp.getInstance(MyApplication.getContext()).getItem("ca_room1"))) {
                        getBtnLayout1.setVisibility(View.VISIBLE);
                        overBtnLayout1.setVisibility(View.INVISIBLE);
                    }
                }


                if (purchased) {
                    if (TextUtils.isEmpty(LocalStorageHelp.getInstance(MyApplication.getContext()).getItem("ca_room2"))) {
                        getBtnLayout2.setVisibility(View.VISIBLE);
                        overBtnLayout2.setVisibility(View.INVISIBLE);
                    }
                }
                // The id text is only replaced when login data exists; otherwise it keeps its
                // previous value.
                JSONObject androidLoginData = (JSONObject) DataManager.getInstance().getAndroidLoginData();
                if (androidLoginData != null) {
                    mall_id_text.setText(androidLoginData.getString("showid"));
                }
            }

        });

    }

    /**
     * Removes the listener for 100 ms to swallow rapid repeat taps, then reattaches this activity
     * as the listener.
     */
    void limitClick(View v) {
        v.setOnClickListener(null);
        v.postDelayed(new Runnable() {
            @Override
            public void run() {
                v.setOnClickListener(DIYCollectionMall.this);
            }
        }, 100);
    }


    /**
     * Dispatches on the view id. Every branch except idBtn ends by collapsing the id panel,
     * including the branches that call finish().
     */
    @Override
    public void onClick(View v) {

        if (R.id.bigheji_back == v.getId()) {
            // Result code 1542 with no data, unlike the claim branches, which also return an
            // "index" extra.
            setResult(1542);
            finish();
        } else if (R.id.buy_btn1 == v.getId()) {
            showProgressDialog();
            v.setOnClickListener(null);
            runClickEffect(v);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("product_id", "wedding7");
            jsonObject.put("sub_game_id", DataManager.getInstance().getSubGameId("wedding7"));
            HttpUtils.payLogic_other_google(jsonObject.toJSONString(), new CompletionHandler<String>() {

                @Override
                public void complete(String s) {
                    Log.d("jsw", "complete: " + s);
                    updateButtons();
                    hideProgressDialog();
                    v.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(DIYCollectionMall.this, s, Toast.LENGTH_LONG).show();
                        }
                    }, 1200);
                }

                // Only the one-argument complete refreshes the buttons and closes the dialog; this
                // overload and setProgressData take no action.
                @Override
                public void complete() {

                }

                @Override
                public void setProgressData(String s) {
                }
            }, this);
            v.postDelayed(new Runnable() {
                @Override
                public void run() {
                    v.setOnClickListener(DIYCollectionMall.this);
                }
            }, 2000);
        } else if (R.id.buy_btn2 == v.getId()) {
            runClickEffect(v);
            showProgressDialog();
            v.setOnClickListener(null);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("product_id", "slots7");
            jsonObject.put("sub_game_id", DataManager.getInstance().getSubGameId("slots7"));
            HttpUtils.payLogic_other_google(jsonObject.toJSONString(), new CompletionHandler<String>() {
                @Override
                public void complete(String s) {

                    Log.d("jsw", "complete: " + s);
                    updateButtons();
                    hideProgressDialog();
                    v.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(DIYCollectionMall.this, s, Toast.LENGTH_LONG).show();
                        }
                    }, 1200);
                }

                @Override
                public void complete() {

                }

                @Override
                public void setProgressData(String s) {
                }
            }, this);
            v.postDelayed(new Runnable() {
                @Override
                public void run() {
                    v.setOnClickListener(DIYCollectionMall.this);
                }
            }, 2000);
        } else if (R.id.retset_buy_button == v.getId() || R.id.rebuy_text == v.getId()) {
            showProgressDialog();
            HttpUtils.findUserBack(new HttpResponseCall() {
                @Override
                public void onResponse(Object response) {
                    if (JSON.parseObject(response.toString()).getIntValue("errcode") == 0) {
                        updateUI();
                        Toast.makeText(DIYCollectionMall.this, "Restore purchase data success!", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(DIYCollectionMall.this, "Restore purchase data fail!", Toast.LENGTH_LONG).show();
                    }
                    hideProgressDialog();
                }

                @Override
                public void onError(Exception e) {
                    Toast.makeText(DIYCollectionMall.this, "Network fail!", Toast.LENGTH_LONG).show();
                    hideProgressDialog();
                }
            });
        } else if (R.id.lingqu_btn1 == v.getId()) {
            // Writing "1" marks the item as claimed, so the next updateButtons shows the finished
            // layout instead of the claim layout; the caller receives "wedding" in the "index"
            // extra.
            LocalStorageHelp.getInstance(MyApplication.getContext()).setItem("ca_room1", "1");
            Intent intent = new Intent();
            intent.putExtra("index", "wedding");
            setResult(1542, intent);
            finish();
        } else if (R.id.lingqu_btn2 == v.getId()) {
            // Same as the first claim button, for key "ca_room2", returning "slots" to the caller.
            LocalStorageHelp.getInstance(MyApplication.getContext()).setItem("ca_room2", "1");
            Intent intent = new Intent();
            intent.putExtra("index", "slots");
            setResult(1542, intent);
            finish();
        } else if (v.getId() == R.id.idBtn) {
            findViewById(R.id.idBtn).setOnClickListener(null);
            // A scaleX of exactly 1 means the panel is open, so it shrinks to 0.08; any other
            // scale opens it to 1 and queues the auto-close 3000 ms later. Example: after
            // closeIdLayout leaves scaleX at 0, a tap targets 1 and posts the auto-close.
            float scaleXValue = mall_id_layout.getScaleX() == 1 ? 0.08f : 1;
            if (mall_id_layout.getScaleX() != 1) {
                handler.postDelayed(runnable, 3000);
            }
            ObjectAnimator animatorX = ObjectAnimator.ofFloat(mall_id_layout, "scaleX", scaleXValue);
            ObjectAnimator animatorY = ObjectAnimator.ofFloat(mall_id_layout, "scaleY", 1);

            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(animatorX, animatorY);
            animatorSet.setDuration(100);
            mall_id_layout.post(new Runnable() {
                @Override
                public void run() {
                    animatorSet.start();

                }
            });

            // The button stays detached for 200 ms, which covers the 100 ms animation, so a second
            // tap cannot read a scale partway through the animation.
            mall_id_layout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    findViewById(R.id.idBtn).setOnClickListener(DIYCollectionMall.this);

                }
            }, 200);


        } else if (v.getId() == R.id.idTextBtn) {
            limitClick(v);
            Log.d("jsw", "onClick: " + v.getId());
            // Copies whatever id text is currently shown, which updateButtons fills from the login
            // data's "showid".
            UUtils.setPrimaryClip(this, mall_id_text.getText().toString());
            Toast.makeText(this, "Copied to clipboard.", Toast.LENGTH_SHORT).show();
        } else if (v.getId() == R.id.audio_btn) {

            // Toggling changes only the volume, between 0 and 1, so the looping video keeps
            // playing while muted.
            if (audioOn) {
                mediaPlayer1.setVolume(0, 0);
                audioBtn.setImageResource(R.drawable.img1701439900636);
            } else {
                mediaPlayer1.setVolume(1, 1);
                audioBtn.setImageResource(R.drawable.img1701439900637);
            }

            audioOn = !audioOn;
        }

        // Keeps the panel open only when the tap was on its own toggle button.
        if (v.getId() != R.id.idBtn) {
            closeIdLayout();
        }


    }


    /**
     * Assigned in onCreate; closeIdLayout dereferences handler, so it must not run before onCreate
     * sets it.
     */
    private Handler handler = null;
    private Runnable runnable = null;

    /**
     * First cancels any pending auto-close, then animates scaleX to 0 and scaleY to 1 over 100 ms;
     * the animation is posted so it starts on the panel's message loop.
     */
    void closeIdLayout() {
        handler.removeCallbacks(runnable);
        float scaleXValue = 0;
        if (mall_id_layout.getScaleX() == 0.1) return;
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(mall_id_layout, "scaleX", scaleXValue);
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(mall_id_layout, "scaleY", 1);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animatorX, animatorY);
        animatorSet.setDuration(100);
        mall_id_layout.post(new Runnable() {
            @Override
            public void run() {
                animatorSet.start();
            }
        });
    }

    /**
     * Shrinks the view to 0.8 over 200 ms, and the end listener then grows it back to 1 over
     * another 200 ms. The listener is added right after start(), and it still receives the end
     * event 200 ms later.
     */
    void runClickEffect(View view) {
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(view, "scaleX", 0.8f);
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(view, "scaleY", 0.8f);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animatorX, animatorY);
        animatorSet.setDuration(200);
        animatorSet.start();
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                ObjectAnimator animatorX = ObjectAnimator.ofFloat(view, "scaleX", 1);
                ObjectAnimator animatorY = ObjectAnimator.ofFloat(view, "scaleY", 1);
                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.playTogether(animatorX, animatorY);
                animatorSet.setDuration(200);
                animatorSet.start();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }


    /**
     * Touch-down plays scale1 and touch-up plays scale2, each cancelling the animation already
     * running; returning false lets the normal click still reach onClick.
     */
    public void setClickAction(View view) {
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    clearAnimation();
                    animation = AnimationUtils.loadAnimation(v.getContext(),
                            R.anim.scale1);
                    v.startAnimation(animation);
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    clearAnimation();
                    animation = AnimationUtils.loadAnimation(v.getContext(),
                            R.anim.scale2);
                    v.startAnimation(animation);
                }
                return false;
            }
        });
    }

    /**
     * The animation field is shared by all views given setClickAction, so a new press cancels
     * whichever press animation was last started.
     */
    private void clearAnimation() {
        if (animation != null) {
            animation.cancel();
            animation = null;
        }
    }

    /**
     * The dialog is kept in a field so hideProgressDialog can dismiss it from any callback.
     */
    private void showProgressDialog() {
        dialog = ProgressDialog.show(this, "", "loading…");
    }

    /**
     * Setting the field to null makes repeat calls, such as from both the response and error
     * paths, do nothing.
     */
    private void hideProgressDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Matches each entry by product id: "wedding7" fills the first label and "slots7" the second,
     * and other ids are skipped. The text is set through post because the data arrives from a
     * callback. Example: a price of 0.99 becomes "$0.99"; if an id appears twice, the later post
     * is the one left on screen.
     */
    void updateText(List<RechargeData> rechargeData) {
        for (int i = 0; i < rechargeData.size(); i++) {
            RechargeData rechargeData1 = rechargeData.get(i);
            if (rechargeData1.getProduct_id().equals("wedding7")) {
                mall_price_label1.post(new Runnable() {
                    @Override
                    public void run() {
                        mall_price_label1.setText("$" + rechargeData1.getPrice());
                    }
                });

            } else if (rechargeData1.getProduct_id().equals("slots7")) {
                mall_price_label2.post(new Runnable() {
                    @Override
                    public void run() {
                        mall_price_label2.setText("$" + rechargeData1.getPrice());
                    }
                });

            }
        }
    }

    /**
     * Stops the scheduler so a pending videoRunnable is not run against a released player, then
     * releases the player and drops any queued callbacks.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        scheduler.destroy();
        mediaPlayer1.release();

        if (videoView != null && videoRunnable != null) {
            videoView.removeCallbacks(videoRunnable);
        }
        if (handler != null && runnable != null) {
            handler.removeCallbacks(runnable);
        }
    }

    /**
     * Shows the cover image again and pauses both the scheduled task and the player, so the video
     * is hidden while the activity is in the background.
     */
    @Override
    protected void onPause() {
        super.onPause();
        isRunning = false;
        scheduler.onPause();
        bigItem_img1.setVisibility(View.VISIBLE);
        if (mediaPlayer1 != null && mediaPlayer1.isPlaying()) {
            mediaPlayer1.pause();
        }
    }

    /**
     * On the second and later resumes, if the first playback had already happened, restarts the
     * player and hides the cover whatever the current scroll position is; the scheduler is resumed
     * every time.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (isNotFirstOnResume.getAndSet(true)) {
            if (mediaPlayer1 != null && isOpenVideo[0]) {
                mediaPlayer1.start();
                bigItem_img1.setVisibility(View.INVISIBLE);
            }
        }
        scheduler.onResume();
        isRunning = true;
    }
}
