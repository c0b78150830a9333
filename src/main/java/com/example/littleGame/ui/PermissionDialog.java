/*
 * A centered dialog with a message and yes/no buttons whose texts and actions the caller supplies.
 * setMessage and the two listener setters only store values; onCreate later inflates the layout,
 * copies those values into the views, attaches the listeners and centers the window. Each button
 * shrinks on press and grows back on release, while the click itself goes to the listener the
 * caller set. The no button is shown only when a no-listener was set before onCreate.
 */
package com.example.littleGame.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import com.zendavo.zendavo.R;

import java.lang.ref.WeakReference;

/**
 * 自定义系统普通对话框
 */
public class PermissionDialog extends Dialog {
    private TextView message;// 消息内容
    private Button yes, no;// 确定按钮和取消按钮，取消按钮默认是隐藏的
    private Window window = null;
    private String titleStr;// 从外界设置的title文本
    private String messageStr;// 从外界设置的消息文本
    //确定文本和取消文本的显示内容
    private String yesStr;
    private String noStr;
    private Animation animation;
    private WeakReference<Activity> mContextReference;

    public PermissionDialog(Context context) {
        super(context, R.style.CustomDialog);
        // The context is cast to Activity, so any other Context throws ClassCastException here.
        mContextReference = new WeakReference<Activity>((Activity)context);
    }

    /**
     * onCreate runs once, before the dialog is first shown. setMessage and the listener setters
     * must be called before that, since the message, the button texts and the "no" button's
     * visibility are read only here.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置包含的内容
        setContentView(R.layout.layout1701439900726);
        setCanceledOnTouchOutside(false);
        initView();// 初始化控件,获取引用
        initData();
        initEvent();// 初始化按钮监听
        windowDeploy();
    }

    /**
     * Reads the Activity's default display metrics; the weak reference must still hold the
     * Activity.
     */
    private DisplayMetrics getMetrics(){
        DisplayMetrics metrics = new DisplayMetrics();
        mContextReference.get().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }

    /**
     * Converts dp to pixels, rounding to nearest for non-negative values: at density 1.5, 7 dp is
     * 10.5, plus 0.5 gives 11.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * findViewById on the dialog finds these only after setContentView, which onCreate calls
     * first.
     */
    private void initView() {
        yes = (Button) findViewById(R.id.yes);
        no = (Button) findViewById(R.id.no);
        message = (TextView) findViewById(R.id.tips);
    }

    private void initData() {
        // A null field leaves the text that the layout defines.
        if(messageStr != null) {
            message.setText(messageStr);
        }
        if(yesStr != null) {
            yes.setText(yesStr);
        }
        if(noStr != null) {
            no.setText(noStr);
        }
    }

    private void initEvent(){
        // Plays scale_down on ACTION_DOWN and scale_up on ACTION_UP; returning false lets the
        // button's own handling continue, so its click listener still fires.
        yes.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    animation = AnimationUtils.loadAnimation(v.getContext(),
                            R.anim.scale_down);
                    v.startAnimation(animation);
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    animation = AnimationUtils.loadAnimation(v.getContext(),
                            R.anim.scale_up);
                    v.startAnimation(animation);
                }
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        break;
                    case MotionEvent.ACTION_POINTER_DOWN:
                        break;
                    case MotionEvent.ACTION_MOVE:
                        break;
                    case MotionEvent.ACTION_UP:
                        break;
                    case MotionEvent.ACTION_POINTER_UP:
                        break;
                }
                return false;
            }
        });

        // Same press animation as the yes button, with the same false return.
        no.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    animation = AnimationUtils.loadAnimation(v.getContext(),
                            R.anim.scale_down);
                    v.startAnimation(animation);
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    animation = AnimationUtils.loadAnimation(v.getContext(),
                            R.anim.scale_up);
                    v.startAnimation(animation);
                }
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        break;
                    case MotionEvent.ACTION_POINTER_DOWN:
                        break;
                    case MotionEvent.ACTION_MOVE:
                        break;
                    case MotionEvent.ACTION_UP:
                        break;
                    case MotionEvent.ACTION_POINTER_UP:
                        break;
                }
                return false;
            }
        });

        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click with no listener set does nothing.
                if(noOnClickListener != null) {
                    noOnClickListener.onNoClick();
                }
            }
        });

        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(yesOnClickListener != null) {
                    yesOnClickListener.onYesClick();
                }
            }
        });
        // Visibility is settled here during onCreate; setting a no-listener afterwards does not
        // show the button.
        if(noOnClickListener != null){
            no.setVisibility(View.VISIBLE);
        }else{
            no.setVisibility(View.GONE);
        }
    }

    private void windowDeploy() {
        window = getWindow(); // 得到对话框
        // Only the gravity is set here; the window's size is left unchanged.
        window.setGravity(Gravity.CENTER);        //设置居中

    }

    private onYesOnClickListener yesOnClickListener;
    private onNoClickListener noOnClickListener;

    public interface onYesOnClickListener {
        void onYesClick();
    }

    public interface onNoClickListener {
        void onNoClick();
    }

    /**
     * A null str keeps the current label, but the listener is always replaced, even by null.
     */
    public void setYesOnClickListener(String str, onYesOnClickListener onYesOnClickListener) {
        if(str != null) {
            this.yesStr = str;
        }
        this.yesOnClickListener = onYesOnClickListener;
    }

    /**
     * Passing a null listener before onCreate leaves the no button hidden.
     */
    public void setNoOnClickListener(String str, onNoClickListener onNoClickListener) {
        if(str != null) {
            this.noStr = str;
        }
        this.noOnClickListener = onNoClickListener;
    }

    /**
     * Overloads Dialog.setTitle; a String argument resolves to this method and is only stored in
     * titleStr.
     */
    public void setTitle(String title) {
        this.titleStr = title;
    }

    public void  setMessage(String message) {
        this.messageStr = message;
    }

}
