/*
 * Shows a loading overlay inside a given parent, downloads a game package, unzips it under the
 * app's files directory and launches the game. load stores url, path and game id and hands a
 * callback to Downloader. Progress reports drive the bar through updateLoadProgress, and a
 * non-null result leads to downloadComplete, which unzips the package into files/games/<gameid>/
 * with its own callback. On a successful unzip, startMiniGame runs the game on the UI thread and
 * calls quit two seconds later, which hides the loading layer and empties the parent. isQuit, set
 * by quit, stops a late unzip result from launching the game.
 */
package com.example.littleGame.ui;

import android.app.Activity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.littleGame.BaseActivity;
import com.example.littleGame.game.GameManager;
import com.example.littleGame.game.GameUtil;
import com.example.littleGame.model.DataManager;
import com.example.littleGame.model.PersistenceData;
import com.example.littleGame.utils.Downloader;
import com.example.littleGame.utils.FileInner;
import com.example.littleGame.utils.Unzip;
import com.example.littleGame.utils.ZipUtils;
import com.zendavo.zendavo.R;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

import wendu.dsbridge.CompletionHandler;

public class LoadingDialog {

    private final String TAG = "LoadingDialog";
    /**
     * Held weakly, so pending download, unzip and timer callbacks do not by themselves keep the
     * Activity reachable; most methods here call get() directly and need the Activity still alive.
     */
    private WeakReference<Activity> mContextReference;
    private ProgressBar mBar = null;
    private TextView tx = null;
    private ImageView img = null;
    /**
     * The two frames alternated by animation(); effectImageIndex starts at -1 so the first frame
     * shown is index 0.
     */
    private int[] images = {R.drawable.img1701439900679, R.drawable.img1701439900680};
    private int effectImageIndex = -1;
    private String url;
    private String path;
    private String gameid;
    private ViewGroup parent;
    /**
     * Set by quit() and read by the unzip success callback, which then skips the launch.
     */
    private boolean isQuit = false;
    private View mView;

    public LoadingDialog(Activity cont, ViewGroup parent) {
        mContextReference = new WeakReference<Activity>(cont);
        // With a non-null parent, View.inflate attaches the layout to parent and returns parent
        // itself, not the layout's root.
        mView = View.inflate(cont, R.layout.layout1701439900730, parent);
        mView.setVisibility(View.VISIBLE);
        this.parent = parent;
        initView();
    }

    private void initView() {
        Activity context = mContextReference.get();
        // Views are looked up through the Activity, so parent must already be part of the
        // Activity's view hierarchy when the constructor runs.
        img = (ImageView) context.findViewById(R.id.loading_img);
        mBar = (ProgressBar) context.findViewById(R.id.pb_main_download);
        tx = (TextView) context.findViewById(R.id.loading_label);
        mBar.setVisibility(View.VISIBLE);
        context.findViewById(R.id.jind).setVisibility(View.VISIBLE);
        tx.setText(R.string.loadingbar_name);
        View quit = context.findViewById(R.id.btn_game_panel_quit);
        View Mask = context.findViewById(R.id.lading_view);
        if (quit != null) {
            quit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    quit();
                }
            });
        }
        if (Mask != null) {
            // Returning true consumes every touch on the mask, so taps do not reach the views
            // beneath the overlay.
            Mask.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    return true;
                }
            });
        }
        Animation rotate = AnimationUtils.loadAnimation(context, R.anim.rotate_anim);
        LinearInterpolator lin = new LinearInterpolator();
        rotate.setInterpolator(lin);
        rotate.setFillAfter(false);
        rotate.setStartOffset(0);
        if (rotate != null) {
            View vv_ani = context.findViewById(R.id.loading_img_effect);
            if (vv_ani != null) {
                vv_ani.startAnimation(rotate);
            }
        }
        animation();

        View v = context.findViewById(R.id.loading_img);
        // Moves loading_img up 50 pixels over one second and back, repeating forever.
        TranslateAnimation Y_ani = new TranslateAnimation(0, 0, 0, -50);
        Y_ani.setDuration(1000);
        Y_ani.setRepeatMode(Animation.REVERSE);
        Y_ani.setRepeatCount(Animation.INFINITE);
        Y_ani.setInterpolator(new LinearInterpolator());

        v.setAnimation(Y_ani);
    }

    /**
     * Loops a crossfade on loading_img_effect_ani. When the 800 ms fade-out starts, its listener
     * switches the image and starts an 800 ms fade-in on the same view, which replaces the
     * fade-out; the fade-in's end then calls animation() again.
     */
    private void animation() {
        Activity context = mContextReference.get();
        final ImageView img = (ImageView) context.findViewById(R.id.loading_img_effect_ani);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
        alphaAnimation.setFillAfter(true);
        alphaAnimation.setDuration(800);
        img.startAnimation(alphaAnimation);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Cycles the index 0, 1, 0, 1: at 1 it is reset to -1 so the pre-increment gives 0
                // again.
                if (effectImageIndex >= 1) {
                    effectImageIndex = -1;
                }
                img.setImageResource(images[++effectImageIndex]);
                AlphaAnimation alphaAnimation1 = new AlphaAnimation(0, 1);
                alphaAnimation1.setFillAfter(true);
                alphaAnimation1.setDuration(800);
                img.startAnimation(alphaAnimation1);
                alphaAnimation1.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        animation();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * The fields are set before load() builds its callback, which reads gameid when the download
     * completes and passes path and url to Downloader.
     */
    public void load(String url, String path, String id) {
        gameid = id;
        this.url = url;
        this.path = path;
        load();
    }

    private void load() {
        final LoadingDialog mDialog = this;
        CompletionHandler handler = new CompletionHandler() {
            @Override
            public void complete(Object retData) {
                // A non-null result is treated as a file path relative to path and joined to it in
                // downloadComplete; null counts as a failed download.
                if (retData != null) {
                    if (mDialog.mContextReference.get() instanceof Activity) {
                        // The unzip is started only while the Activity exists and is not
                        // finishing.
                        if (mDialog.mContextReference.get() != null && !mDialog.mContextReference.get().isFinishing()) {
                            mDialog.downloadComplete(String.valueOf(retData), gameid);
                        }
                    }
                } else {
                    mDialog.loadFail();
                }
            }

            @Override
            public void complete() {
            }

            @Override
            public void setProgressData(Object value) {
                String progress = String.valueOf(value);
                // The value's string form is parsed as a float and truncated, so 45.7 becomes 45.
                mDialog.updateLoadProgress((int) Float.parseFloat(progress));
            }
        };
        Downloader.addLoadTask(path, url, handler, true);
    }

    private void updateLoadProgress(final int progress) {
        // Widgets are updated through runOnUiThread, so this may be called from any thread.
        mContextReference.get().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mBar.setProgress(progress);
                // From a progress of 90 on, the label switches to the loadingbar_jieya string
                // while the bar keeps updating.
                if (progress >= 90) {
                    tx.setText(R.string.loadingbar_jieya);
                }
            }
        });
    }

    public void setText(int id) {
        tx.setText(id);
        tx.setVisibility(View.VISIBLE);
    }

    /**
     * For the unzip result, non-null means an error message and null means success. On success the
     * url is recorded as downloaded, the game version is stored, the game starts, and the "caches"
     * directory is deleted.
     */
    private void downloadComplete(String filepath, final String gameid) {
        BaseActivity baseActivity = ((BaseActivity) mContextReference.get());
        final GameUtil gameUtil = baseActivity.getGameUtil();
        CompletionHandler handler = new CompletionHandler() {
            @Override
            public void complete(Object retData) {
                // A non-null result is an error message and ends in the same toast as a failed
                // download.
                if (retData != null) {
                    unZipFail(String.valueOf(retData));
                } else {
                    // After quit() the package stays unzipped, but the game is neither recorded,
                    // versioned nor launched.
                    if (isQuit) {
                        return;
                    }
                    PersistenceData.getInstance().updateQuietDownloadOkList(url);
                    // Saved before the launch, so the launch finds no update due.
                    String version = DataManager.getInstance().getVersion(gameid);
                    gameUtil.setGameVersion(gameid, version);
                    startMiniGame();
                    // startMiniGame only posts the launch to the UI thread, so this deletion may
                    // run before the game actually starts.
                    String targetPath = gameUtil.getRealFilePath("caches");
                    FileInner.DeleteFile(targetPath);
                }
            }

            @Override
            public void setProgressData(Object value) {

            }

            @Override
            public void complete() {
            }
        };
        GameManager gameManager = new GameManager(mContextReference.get(), gameid);
        // The package lies in the folder load() downloaded it into.
        String oldPath = this.path + "/" + filepath;
        // This local shadows the path field; the target is <files dir>/games/<gameid>/ with a
        // trailing slash.
        String path = mContextReference.get().getFilesDir().getPath() + "/games/" + gameid + "/";
        // Creates the target folders before the unzip writes into them.
        gameManager.createDirs("games", gameid);
        Unzip zipTask = new Unzip(handler);
        // Unzip gets the archive path and the target directory in that order; for example path
        // /x/dl and filepath g.zip unzip /x/dl/g.zip into .../games/<gameid>/.
        zipTask.execute(oldPath, path);
    }

    public void showUnziping() {
        tx.setText(R.string.loadingbar_jieya);
    }

    /**
     * Unzips from the stream on the calling thread, then launches the game and hides the overlay;
     * the version is stored only after that. On IOException the stack trace is printed and nothing
     * is launched or stored.
     */
    public void doUnzipRunGame(InputStream is, final String gameId) {
        String path = mContextReference.get().getFilesDir().getPath() + "/games/" + gameId + "/";
        GameUtil gameUtil = ((BaseActivity) mContextReference.get()).getGameUtil();
        gameUtil.createDirs("games", gameId);
        try {
            ZipUtils.unZipByStream(is, path);
            startMiniGame();
            // quit() runs here and again from startMiniGame's timer two seconds later; the second
            // call only hides and clears again.
            quit();
            gameUtil.setGameVersion(gameId, DataManager.getInstance().getVersion(gameId));
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    private void loadFail() {

        Log.e(TAG, "loadFail : ");
        // The toast is skipped while the Activity is finishing and is shown through the
        // application context.
        if (!mContextReference.get().isFinishing()) {
            String msg = mContextReference.get().getResources().getString(R.string.download_fail);
            Toast.makeText(mContextReference.get().getApplicationContext(), msg, Toast.LENGTH_LONG).show();
        }
    }

    private void unZipFail(String msg) {
        Log.e(TAG, "unZipFail : " + msg);
        loadFail();

    }

    private void startMiniGame() {
        // The launch happens on the UI thread; the Timer runs its task on its own background
        // thread after 2000 ms, and quit() posts back to the UI thread.
        mContextReference.get().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GameManager gameManager = new GameManager(mContextReference.get(), gameid);
                gameManager.setGameHistory(gameid);
                gameManager.runGame();
                final Timer timer = new Timer();
                TimerTask task = new TimerTask() {
                    public void run() {
                        quit();
                        // Cancelling ends the Timer's thread once its only task has run.
                        timer.cancel();
                    }
                };
                timer.schedule(task, 2000);

            }
        });
    }

    public void quit() {
        // Set before any UI work, so a later unzip result is ignored even when the Activity is
        // finishing and nothing gets hidden.
        isQuit = true;
        try {
            if (mContextReference.get() != null && !mContextReference.get().isFinishing()){
                mContextReference.get().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mContextReference.get() != null) {
                            View v = mContextReference.get().findViewById(R.id.loading_layer);
                            if (v != null) {
                                v.setVisibility(View.INVISIBLE);
                            }
                        }
                        if(parent != null) {
                            // Removes every child of parent, including the inflated loading
                            // layout.
                            parent.removeAllViews();
                        }
                    }
                });
            }
        } catch (Exception e ){
            e.printStackTrace();
        }
    }

    public void hideOprationBtn() {
        // GONE also frees the layer's space in the layout, unlike the INVISIBLE used by quit().
        View oprationlayer = mContextReference.get().findViewById(R.id.oprationLayer);
        if (oprationlayer != null)
            oprationlayer.setVisibility(View.GONE);
    }

}
