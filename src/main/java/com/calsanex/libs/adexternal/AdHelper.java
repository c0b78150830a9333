/*
 * Shows cross-promotion ads for other apps from images bundled in the app's assets, driven by a
 * JSON config loaded from assets. loadAdConfig must run first: until it succeeds the config stays
 * null and commonCheck drops every show and remove call. The show methods post work to the UI
 * thread, remove any earlier ad view with the same id, then build a BannerAd, InterstitialAd,
 * SplashAd, LittleNativeAd or RewardVideoAd. The ad classes pick a package from the config, build
 * its image path, decode it into an ImageView, and on click launch that package or its market
 * page. Click reports use the identifiers set by init.
 */
package com.calsanex.libs.adexternal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class AdHelper {

    /**
     * Set by init and read by HttpUtils.addAdClickEvent when it builds the click report; CHANNEL
     * also picks the key that getTargetAppID reads.
     */
    public static  String ANDROID_ID;
    public static  String APP_ID;
    public static  String CHANNEL;

    /**
     * These values also serve as indexes into adTypeString and into the view-id table in
     * RemoveExternalAdWithType, and are sent as the click event's show_type.
     */
    public interface AdType {
        int BannerAd = 1;
        int InterstitialAd = 2;
        int RewardVideoAd = 3;
        int SplashAd = 4;
        int NativeAd = 5;
    }

    /**
     * Indexed by the AdType values, so index 0 and 6 are placeholders. RewardVideoAd (3) maps to
     * "interstitial", so reward video reuses the interstitial images. A type outside 0..6 throws
     * ArrayIndexOutOfBoundsException.
     */
    static String[] adTypeString;

    static {
        adTypeString = new String[]{
                "",
                "banner",
                "interstitial",
                "interstitial",
                "splash",
                "native",
                "",
        };
    }

    /**
     * Top-level keys are package names, each mapping to an object read by getTargetAppID; null
     * means not loaded yet or the parse failed.
     */
    private static JSONObject AdJSONObject;

    /**
     * Decodes the asset named by adkey and shows it in adContent; false only when opening or
     * decoding throws, for example when no asset has that path.
     */
    public static boolean setBackgroundWithAssets(Context context, final ImageView adContent, final String adkey) {
        try {
            AssetManager mAssetManager = context.getAssets();
            InputStream is = mAssetManager.open(adkey);
            if (is.available() > 0) {
                final Bitmap mBitmap = BitmapFactory.decodeStream(is);
                is.close();
                // Decoding runs on the calling thread, while the bitmap and visibility are set
                // through post on the view's UI thread.
                adContent.post(new Runnable() {
                    @Override
                    public void run() {
                        adContent.setImageBitmap(mBitmap);
                        adContent.setVisibility(View.VISIBLE);
                    }
                });
            }
            // Also reached when the stream reports zero bytes available, in which case the view is
            // left unchanged but true is still returned.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean isLandscapeActivity(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = activity.getWindowManager();
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels > dm.heightPixels;
    }


    /**
     * Reads an asset as UTF-8 text, joining its lines with no separator, so line breaks are lost;
     * this suits the one-object JSON config.
     */
    public static String readAssets(Context context, String filename) {
        StringBuffer st = new StringBuffer();
        try {
            AssetManager mAssetManager = context.getAssets();
            InputStream mis = mAssetManager.open(filename);
            InputStreamReader mInputStreamReader = new InputStreamReader(mis, "utf-8");
            BufferedReader mBufferedReader = new BufferedReader(mInputStreamReader);
            String line;
            while ((line = mBufferedReader.readLine()) != null)
                st.append(line);
            mBufferedReader.close();
            mInputStreamReader.close();
            mis.close();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // If reading throws, the error is only printed and whatever was read up to that point is
        // returned.
        return st.toString();
    }

    public static void loadAdConfig(Context context) {
        try {
            // Parsed at most once; later calls reuse the object, and after a failure the catch
            // leaves it null so the next call tries again.
            if (AdJSONObject == null)
                AdJSONObject = JSONObject.parseObject(readAssets(context, "ad_cfg.json"));
        } catch (Exception exception) {
            exception.printStackTrace();
            AdJSONObject = null;
        }
    }

    /**
     * The path follows from the arguments alone, for example ("a.b", SplashAd, true) gives
     * "adres/a.b_splash_horizontal.png" and ("a.b", NativeAd, false) gives "adres/a.b_native.png".
     */
    public static String getRandomAd(String pkgName, int type, boolean isLandscape) {
        String orientation = isLandscape ? "horizontal" : "vertical";
        String adTypeKey = adTypeString[type];
        // banner and native images have no orientation variant
        if (type == AdType.BannerAd || type == AdType.NativeAd) {
            return String.format("adres/%s_%s.png", pkgName, adTypeKey);
        } else {
            return String.format("adres/%s_%s_%s.png", pkgName, adTypeKey, orientation);
        }
    }

    public static String getRandomPackageName(Context context) {
        // Needs a loaded config with at least one package; the context argument is not used.
        Set<String> packageKeys = AdJSONObject.keySet();
        List<String> packageKeys2 = new ArrayList<>(packageKeys);
        // Math.random is in [0, 1), so the index is in 0..size-1, for example size 3 and 0.7 give
        // floor(2.1) = 2.
        int randIndex = (int) Math.floor(Math.random() * packageKeys2.size());
        return packageKeys2.get(randIndex);
    }

    /**
     * Returns 2 when the package has a launch intent and was started, 1 when it fell back to the
     * market page; this code becomes the click event's navigateType.
     */
    public static int openOtherApp(Activity activity, String pkgName) {
        PackageManager manager = activity.getPackageManager();
        Intent intent = manager.getLaunchIntentForPackage(pkgName);
        if (intent != null) {
            // NEW_TASK lets the target app start in its own task rather than on top of this
            // activity's stack.
            intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED |
                    Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
            return 2;
        } else {
            goToMarketSimple(activity, pkgName);
            return 1;
        }
    }


    public static void goToMarketSimple(Activity activity, String pkgName) {
        // If nothing handles the market URI, startActivity throws and the exception is only
        // printed, so the caller still gets 1.
        Uri uri = Uri.parse("market://details?id=" + pkgName);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static void commonCheck(Activity activity, Runnable runnable) {
        // Drops the runnable silently when the config is not loaded or the activity is null or
        // finishing, so ads are never attached to a closing screen.
        if (AdJSONObject == null || activity == null || activity.isFinishing()) {
            return;
        }
        // Runs the runnable at once when already on the UI thread, otherwise queues it there, so
        // the show methods may be called from any thread.
        activity.runOnUiThread(runnable);
    }

    static void removeView(View view) {
        if (view != null) {
            // Accepts a null view, which findViewById returns when no earlier ad is attached.
            ViewGroup parent = (ViewGroup) view.getParent();
            parent.removeView(view);
        }

    }

    public static void showBannerAd(final Activity activity, final ViewGroup parent) {
        commonCheck(activity, new Runnable() {
            @Override
            public void run() {
                // Removing the earlier banner first keeps repeated calls from stacking banners.
                removeView(activity.findViewById(R.id.yywl_banner_parent));
                new BannerAd(activity, parent, new AdListener() {
                    @Override
                    public void onAdClick() {}

                    @Override
                    public void onAdClose() {}

                    @Override
                    public void onAdFailed(String message) {}

                    @Override
                    public void onAdShow() {}
                }).show();

            }
        });

    }

    public static  void showInterstitialAd(final Activity activity) {

        commonCheck(activity, new Runnable() {
            @Override
            public void run() {
                removeView(activity.findViewById(R.id.ad_interstitial_layout));
                new InterstitialAd(activity, new AdListener() {
                    @Override
                    public void onAdClick() {}

                    @Override
                    public void onAdClose() {}

                    @Override
                    public void onAdFailed(String message) {}

                    @Override
                    public void onAdShow() {}
                }).show();
            }
        });
    }

    public static  void showSplashAd(final Activity activity, ISplashAdListener iSplashAdListener) {
        commonCheck(activity, new Runnable() {
            @Override
            public void run() {
                // Unlike the other show methods, no earlier splash view is removed before a new
                // one is built.
                new SplashAd(activity, iSplashAdListener).show();
            }
        });
    }

    public static  void showNativeAd(final Activity activity) {
        commonCheck(activity, new Runnable() {
            @Override
            public void run() {
                removeView(activity.findViewById(R.id.yywl_native_parent));
                new LittleNativeAd(activity, new AdListener() {
                    @Override
                    public void onAdClick() {}

                    @Override
                    public void onAdClose() {}

                    @Override
                    public void onAdFailed(String message) {}

                    @Override
                    public void onAdShow() {}
                }).show();
            }
        });
    }

    public static  void showRewardVideoAd(final Activity activity, final IRewardVideoAdListener iRewardVideoAdListener) {
        commonCheck(activity, new Runnable() {
            @Override
            public void run() {

                View vdlayout = activity.findViewById(R.id.ad_video_layout);
                if(vdlayout!=null){
                    removeView(vdlayout);
                }
                new RewardVideoAd(activity, iRewardVideoAdListener).show();
            }
        });
    }

    /**
     * Array indices follow AdType. Entries of -1 mean there is nothing to remove. An adType outside
     * 0..7 throws.
     */
    public static void RemoveExternalAdWithType(final Activity activity, int adType) {
        // One slot for each AdType value plus the placeholder slots.
        int[] adViewIds = new int[]{
                -1,
                R.id.yywl_banner_parent,
                R.id.ad_interstitial_layout,
                R.id.ad_video_layout,
                R.id.yywl_splash_parent,
                R.id.yywl_native_parent,
                -1,
                -1,
        };
        final int id = adViewIds[adType];
        // Slots holding -1 skip the UI-thread call entirely; other ids are removed only if
        // commonCheck lets the runnable through.
        if (id > -1) {
            commonCheck(activity, new Runnable() {
                @Override
                public void run() {
                    removeView(activity.findViewById(id));
                }
            });
        }
    }


    /**
     * Only stores the values; call it before any ad can be clicked so the click reports carry
     * them.
     */
    public static void init(String androidid,String Appid,String channel){
        ANDROID_ID=androidid;
        APP_ID=Appid;
        CHANNEL=channel;
    }

    public static  int  getTargetAppID(String pkgName){
        // The package's config object is read by CHANNEL, so one package can have a different
        // target id per channel.
        JSONObject jsonObject=AdJSONObject.getJSONObject(pkgName);
        if(jsonObject!=null){
            return jsonObject.getIntValue(CHANNEL);
        }
        return  -1;
    }
}
