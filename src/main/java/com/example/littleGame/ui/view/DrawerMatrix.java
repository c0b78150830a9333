/*
 * Builds a slide-out side drawer of game tiles over a root view group. The constructor adds a
 * full-screen touch catcher, inflates the drawer layout and, after the first layout pass, parks
 * the panel off-screen and wires its listeners. Tapping the visible title tab toggles the panel
 * through moveDrawer, dragging the tab moves it vertically, and a tap on the catcher closes the
 * drawer. isShowDrawer and isMoving are shared by every toggle path, so a new slide cannot start
 * while one is running. setNavigateDatas or update fills the list with Item tiles whose clicks
 * close the drawer and launch a game.
 */
package com.example.littleGame.ui.view;

import android.content.Context;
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

import com.example.littleGame.game.GameManager;
import com.example.littleGame.model.DataManager;
import com.example.littleGame.ui.UIHelper;
import com.zendavo.zendavo.R;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

public class DrawerMatrix {
    private String TAG = DrawerMatrix.class.getSimpleName();

    public RelativeLayout matrix_parent;
    public LinearLayout matrix_list;
    public ImageView title;
    public RelativeLayout touchLayout;

    private boolean isShowDrawer = false;
    private boolean isMoving = false;
    /**
     * Weak reference so the drawer does not keep the context alive; get() returns null once the
     * context has been collected.
     */
    private WeakReference<Context> mContextReference;

    public DrawerMatrix(Context context, ViewGroup mRoot) {
        mContextReference = new WeakReference<>(context);
        touchLayout = new RelativeLayout(context);
        // Added before the drawer is inflated into the same root, so it sits beneath the drawer
        // and catches taps elsewhere on screen while the drawer is open.
        mRoot.addView(touchLayout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        LayoutInflater.from(context).inflate(R.layout.layout1701439900727, mRoot, true);
        matrix_parent = (RelativeLayout) mRoot.findViewById(R.id.matrix_parent);
        matrix_list = (LinearLayout) mRoot.findViewById(R.id.matrix_list);
        title = (ImageView) mRoot.findViewById(R.id.title);
        title.setLongClickable(true);

        // Deferred until after layout, because getWidth and getHeight return 0 before the views
        // are measured.
        matrix_parent.post(new Runnable() {
            @Override
            public void run() {
                initPosition();
                initEvents();
            }
        });
    }

    public void initPosition() {
        // Shifts the panel left by its width minus the tab width so only the tab stays on screen;
        // e.g. a 400 px panel with an 80 px tab gets X = -320.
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
                    // Maps the finger's raw screen Y to a tab position, then clamps it; e.g.
                    // parent 1000, tab 100 and rawY 300 give 300 - 500 + 100 = -100, raised to the
                    // floor of 50, while rawY 1400 gives 1000, lowered to the ceiling of 850.
                    int y = (int) (event.getRawY() - parent_height / 2 + dialog_height);
                    if (y < dialog_height / 2)
                        y = dialog_height / 2;
                    if (y > (parent_height - dialog_height - dialog_height / 2)) {
                        y = (parent_height - dialog_height - dialog_height / 2);
                    }
                    v.setY(y);
                    Log.d(TAG, "onTouch: " + y);
                }
                // Returning false leaves the event unconsumed, so other handling of the touch
                // still runs.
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
        // Stays hidden until the drawer opens; moveDrawer switches it on and off.
        touchLayout.setVisibility(View.INVISIBLE);
    }

    private void closeDrawer() {
        if (isShowDrawer)
            moveDrawer();
    }

    private void moveDrawer() {
        // Ignores toggles while a slide is running, so rapid taps cannot stack animations.
        if (isMoving)
            return;
        int wd = matrix_parent.getWidth() - title.getWidth();
        // Final resting X: 0 when opening, -wd when closing back to tab-only.
        int targetX = isShowDrawer ? -wd : 0;
        TranslateAnimation animation = null;
        if (isShowDrawer)
            animation = new TranslateAnimation(matrix_parent.getX(), -wd, 0
                , 0);
        else
            animation = new TranslateAnimation(matrix_parent.getX(), wd, 0, 0);
        animation.setDuration(600);
        animation.setInterpolator(new LinearInterpolator());
        // Keeps the animated offset after the run ends until onAnimationEnd clears it and commits
        // the real X, so the panel does not snap back in between.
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
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        matrix_parent.startAnimation(animation);
        // Reads the state before the flip below: opening hides the tab and shows the catcher,
        // closing does the reverse.
        title.setVisibility(isShowDrawer ? View.VISIBLE : View.INVISIBLE);
        touchLayout.setVisibility(isShowDrawer ? View.INVISIBLE : View.VISIBLE);
        isShowDrawer = !isShowDrawer;
        isMoving = true;

    }

    public void setNavigateDatas(List<Map<String, String>> navigateDatas) {
        for (Map<String, String> navigateData : navigateDatas) {
            // Each map becomes one tile; Item reads it for the image, and the click handler reads
            // its "id" entry as the game ID.
            Item item = new Item(mContextReference.get());
            item.setNavigateData(navigateData);
            item.setOnClickListener(v -> {
                closeDrawer();
                String gameID = navigateData.get("id");
                DataManager.getInstance().addGameInfo(navigateData);
                GameManager game = new GameManager(mContextReference.get(), gameID);
                game.setGameHistory(gameID);
                game.runGame();
            });
            // Tiles are 80 dp squares with equal weight, centred in the list.
            int dw = UIHelper.dip2px(mContextReference.get(), 80);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dw, dw, 1);
            params.gravity = Gravity.CENTER;
            matrix_list.addView(item, params);
        }
    }

    public void update(List<Map<String, String>> navigateDatas) {
        // Clears old tiles first, because setNavigateDatas only appends.
        matrix_list.removeAllViews();
        setNavigateDatas(navigateDatas);
    }
}
