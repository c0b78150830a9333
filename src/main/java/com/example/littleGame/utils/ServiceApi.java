/*
 * Exposes methods to JavaScript that forward media-service events to a ServiceListener: start,
 * song name and picture, play state, and stop. A flag makes StartService call createService only
 * once until EndService resets it. Payloads arrive as Object and are cast to JSONObject, so a
 * payload of any other type throws.
 */
package com.example.littleGame.utils;

import android.content.Context;
import android.webkit.JavascriptInterface;

import org.json.JSONException;
import org.json.JSONObject;

//JS API 服务管理
public class ServiceApi {
    private boolean isStartServices = false;
    private ServiceListener listener = null;
    Context mContext;

    public ServiceApi(Context c, ServiceListener sl) {
        this.mContext = c;
        this.listener = sl;
    }

    @JavascriptInterface
    public void StartService(Object msg) throws JSONException {
        // Repeated StartService calls are ignored while the flag is set.
        if (!isStartServices) {
            if (listener != null) {
                listener.createService();
            }
            isStartServices = true;
        }
    }

    // 传入歌曲名称和图片
     @JavascriptInterface
     public void SendSongsName(Object msg) throws JSONException {
         if (listener != null){
              JSONObject data = (JSONObject) msg;
              // getString throws JSONException when "name" or "pic" is missing, and the listener
              // is then not called.
              String songName = data.getString("name");
              String songPic = data.getString("pic");
              this.listener.sendSongName(songName, songPic);
         }
     }

    @JavascriptInterface
    public void SendPlayStatus(Object msg) throws JSONException {
        // 传入播放状态
        if (listener != null){
             JSONObject data = (JSONObject) msg;
             // getBoolean throws JSONException when "state" is missing or not boolean-like.
             Boolean flag = data.getBoolean("state");
             this.listener.sendSongState(flag);
        }
    }

    @JavascriptInterface
    public void EndService(Object msg) throws JSONException{
        if (listener != null){
            this.listener.endService();
        }
        // The flag is reset even without a listener, so the next StartService goes through again.
        isStartServices = false;
    }


    // 服务的回调接口
    public interface ServiceListener {
        public void createService();
        public void sendSongName(String name, String img);
        public void sendSongState(Boolean isPlay);
        public void endService();
    }

}
