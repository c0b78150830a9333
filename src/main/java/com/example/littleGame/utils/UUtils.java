package com.example.littleGame.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.calsanex.libs.adexternal.AdHelper;
import com.example.littleGame.BaseActivity;
import com.example.littleGame.model.NavigateData;
import com.example.littleGame.model.PersistenceData;
import com.example.littleGame.net.NetworkType;
import com.example.littleGame.net.NetworkUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URLConnection;
import java.util.UUID;

public class UUtils {
    /**
     * The user id sent with the logs; set by getAndroidTempOpenId.
     */
    public static String _openid = "";

    /**
     * The stored temp open id. On first use a random one is made and stored; findUserBack may
     * later replace it with the server's.
     */
    public static String getAndroidTempOpenId(Context context) {
        String id = PersistenceData.getInstance().getTempOpenId();
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString().replace("-", "");
            PersistenceData.getInstance().setTempOpenId(id);
        }
        _openid = id;
        return id;
    }

    /**
     * MAC of wlan0, lower-case hex joined by ':'. Without one (Android hides it from apps since 6.0)
     * the placeholder 02:00:00:00:00:00 is returned.
     */
    public static String getMacAddress() {
        try {
            NetworkInterface wlan = NetworkInterface.getByName("wlan0");
            byte[] mac = wlan == null ? null : wlan.getHardwareAddress();
            if (mac != null) {
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    sb.append(sb.length() > 0 ? ":" : "").append(String.format("%02x", b));
                }
                return sb.toString();
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return "02:00:00:00:00:00";
    }

    /**
     * Device info as a JSON object string, with the temp open id as "openid".
     */
    public static String get_android_info(Context context) {
        return get_android_info(context, 1);
    }

    /**
     * Device info as a JSON object string. "openid" is included only when isHasOpenId is 1.
     */
    public static String get_android_info(Context context, int isHasOpenId) {
        JSONObject info = new JSONObject();
        info.put("app_id", "732");
        info.put("app_type", 1);
        if (isHasOpenId == 1) {
            info.put("openid", getAndroidTempOpenId(context));
        }
        info.put("mac", getMacAddress());
        info.put("sdkver", Build.VERSION.SDK_INT);
        info.put("osver", Build.VERSION.RELEASE);
        info.put("model", Build.MODEL);
        info.put("brand", Build.BRAND);
        return info.toJSONString();
    }

    /**
     * Puts the text on the clipboard as its primary clip.
     */
    public static void setPrimaryClip(Context context, String text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText("text", text));
    }

    /**
     * Opens the navigated app, or its market page when it is not installed, and logs the click
     * with navigateType 2 (launched) or 1 (market). showType tells where it was shown.
     */
    public static void goToMarket(Activity activity, NavigateData data, int showType) {
        int navigateType = AdHelper.openOtherApp(activity, data.getPackage_name());
        HttpUtils.add_navigate_click(data.getId(), navigateType, showType);
    }

    /**
     * Copies the image file into the gallery (MediaStore). Returns 1 on success, 0 on failure.
     */
    public static int saveAlbum(Context context, String path) {
        File file = new File(path);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
        values.put(MediaStore.Images.Media.MIME_TYPE, URLConnection.guessContentTypeFromName(file.getName()));
        ContentResolver resolver = context.getContentResolver();
        try (InputStream in = new FileInputStream(file)) {
            Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            try (OutputStream out = resolver.openOutputStream(uri)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            }
            return 1;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static boolean isOpenNetwork(Context context) {
        return NetworkUtil.getNetworkType(context) != NetworkType.NETWORK_NO;
    }

    /**
     * The activity's last known network state.
     */
    public static boolean isNetworkAvailable(BaseActivity activity) {
        return activity.isNetConnected();
    }
}
