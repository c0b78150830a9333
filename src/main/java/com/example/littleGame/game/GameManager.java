/*
 * Manages one mini game's files under the app's private files directory and decides how to start
 * it. Paths are built as filesDir/<catalog>/<appId>, so appId and the weakly held context are
 * shared state that every path method reads, and both must be set before runGame. runGame chooses
 * between launching the local files, unpacking a zip bundled in the assets, or handing a URL and a
 * target folder to LoadingDialog for download. _runGame launches only Cocos hosts, passing the
 * orientation read from the entry HTML, then records a play count and a time-sorted play list in
 * LocalStorageHelp.
 */
package com.example.littleGame.game;

import static com.example.littleGame.game.GameConst.CACHES_FILE_PATH;
import static com.example.littleGame.game.GameConst.GAME_FILE_PATH;
import static com.example.littleGame.game.GameConst.USER_FILE_PATH;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.example.littleGame.model.DataManager;
import com.example.littleGame.model.GameInfo;
import com.example.littleGame.model.GameRealData;
import com.example.littleGame.model.PersistenceData;
import com.example.littleGame.ui.LoadingDialog;
import com.example.littleGame.utils.FileInner;
import com.example.littleGame.utils.LocalStorageHelp;
import com.example.littleGame.utils.UUtils;
import com.example.littleGame.utils.ZipUtils;
import com.zendavo.zendavo.R;

import java.io.File;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxActivity;

public class GameManager {
    /**
     * With an empty id, initGame creates no folders and every game path ends in a bare "/".
     */
    private String appId = "";
    /**
     * Used only by initGame to name the users and caches folders it creates.
     */
    private String userId = "100000";
    /**
     * Held weakly so this object does not keep the activity alive; once it is cleared,
     * getRealFilePath returns "" and createDirs does nothing.
     */
    private WeakReference<Context> mContextReference;
    /**
     * When true, downloads use the .jet form and go straight into games/<appId>, and it is the
     * only mode in which _runGame launches anything.
     */
    private boolean isCCGame = false;
    /**
     * Override URL, consulted only when an already installed game needs an update.
     */
    private String downloadUrl = "";

    public GameManager(Context context, String appid) {
        setContext(context);
        // Cocos mode is inferred from the context type; EnableCCGameTag can force it for other
        // contexts.
        isCCGame = context instanceof Cocos2dxActivity;
        appId = appid;
    }

    public void EnableCCGameTag()
    {
        isCCGame = true;
    }

    public void setContext(Context cxt) {
        if (cxt != null) {
            mContextReference = new WeakReference<Context>(cxt);
        }
    }

    /**
     * The rewrite depends on isCCGame at call time, so Cocos mode must be enabled first; e.g.
     * ".../g.zip" becomes ".../g.jet", and every ".zip" in the string is replaced.
     */
    public void setDownloadUrl(String url) {
        this.downloadUrl = url;
        if (isCCGame) {
            this.downloadUrl = url.replace(".zip", ".jet");
        }
    }

    public void setAppId(String id) {
        appId = id;
    }

    /**
     * Removes the games folder of every game, but only this appId's caches and users folders.
     */
    public void clearDir() {
        String path = mContextReference.get().getFilesDir().getPath() + "/" + GAME_FILE_PATH + "/";
        FileInner.DeleteFile(path);

        path = getRealFilePath(CACHES_FILE_PATH);
        FileInner.DeleteFile(path);

        path = getRealFilePath(USER_FILE_PATH);
        FileInner.DeleteFile(path);
    }

    /**
     * The folder is filesDir/<catalog>/<id>; an empty id yields the catalog folder itself, which
     * is how initGame creates the icons folder.
     */
    public void createDirs(String catalog, String id) {
        if (mContextReference.get() == null)
            return;

        String path = mContextReference.get().getFilesDir().getPath() + "/" + catalog + "/" + id;
        File filedir = new File(path);

        if (!filedir.exists()) {
            // 如果文件夹不存在，则创建新的的文件夹
            filedir.mkdirs();
        }
    }


    /**
     * Works on the given game id, which need not be the current appId.
     */
    public void clearGamePath(String gameid) {
        String filePath = mContextReference.get().getFilesDir().getPath() + "/" + GAME_FILE_PATH + "/" + gameid;
        String cachesFilePath = mContextReference.get().getFilesDir().getPath() + "/" + CACHES_FILE_PATH + "/" + gameid;
        String userFileFilePath = mContextReference.get().getFilesDir().getPath() + "/" + USER_FILE_PATH + "/" + gameid;

        FileInner.DeleteFile(filePath);
        FileInner.DeleteFile(cachesFilePath);
        FileInner.DeleteFile(userFileFilePath);
    }

    /**
     * Returns "" when the context is gone, which getScreenDir treats as having no game.
     */
    public String getRealFilePath(String name) {
        if (mContextReference.get() == null)
            return "";
        return mContextReference.get().getFilesDir().getPath() + "/" + name + "/" + appId;
    }

    /**
     * A game counts as installed if either entry page, test.html or index.html, exists in its
     * folder.
     */
    public boolean isGameExist() {
        String entryPath = getGameEntryPath();
        File file = new File(entryPath);

        String entryPathH5 = getGameEntryPathH5();
        File fileH5 = new File(entryPathH5);

        if (file.exists() || fileH5.exists()) {
            return true;
        } else {
            return false;
        }
    }


    public String getGameEntryPath() {
        return getRealFilePath(GAME_FILE_PATH) + "/test.html";
    }

    public String getGameEntryPathH5() {
        return getRealFilePath(GAME_FILE_PATH) + "/index.html";
    }

    /**
     * Returns 0 for landscape and 1 for portrait: the entry page chosen by isH5Game is searched
     * for the text "landscape", and any page containing it gives 0. An empty path also gives 0.
     */
    public int getScreenDir() {
        String entryPath = getRealFilePath(GAME_FILE_PATH);
        if (entryPath.length() == 0)
            return 0;

        if (!isH5Game()) {
            String buffer = FileInner.ReadFile(entryPath + "/test.html", "utf-8");
            int ret = buffer.indexOf("landscape");
            return (ret >= 0) ? 0 : 1;
        } else {
            String buffer = FileInner.ReadFile(entryPath + "/index.html", "utf-8");
            int ret = buffer.indexOf("landscape");
            return (ret >= 0) ? 0 : 1;
        }
    }

    public String getGameDirPath() {
        return mContextReference.get().getFilesDir().getPath() + "/" + GAME_FILE_PATH;
    }

    /**
     * Compares the catalog version from DataManager with the version PersistenceData stored for
     * this appId.
     */
    public boolean isNeedUpdateGame() {
        String versionInfo = DataManager.getInstance().getVersion(this.appId);
        return PersistenceData.getInstance().isNeedUpdateMinigame(this.appId, versionInfo);
    }

    public void runGame() {
        // The default download target is this game's caches folder, resolved from the cache
        // prefix.
        String downPath = parseRealPath(GameConst.cache);
        Activity gameActivity = (Activity) mContextReference.get();
        if (isGameExist()) {
            // Downloads only when a newer catalog version exists and the network is open;
            // otherwise the installed copy runs as it is.
            if (isNeedUpdateGame() && UUtils.isOpenNetwork(mContextReference.get())) {
                String url = DataManager.getInstance().getGameUrl(appId);
                if (!TextUtils.isEmpty(this.downloadUrl)) {
                    url = this.downloadUrl;
                }
                if (isCCGame) {
                    // Cocos games download straight into the game folder instead of the caches
                    // folder.
                    downPath = getGameDirPath() + "/" + appId;
                }
                // The dialog is not shown once the activity has gone away or is finishing.
                if (gameActivity != null && !gameActivity.isFinishing()) {
                    new LoadingDialog(gameActivity, gameActivity.findViewById(R.id.loading_parent)).load(url, downPath, appId);
                }
            } else {
                _runGame();
            }
        } else {
            //本地没有资源 需要解压或者 下载
            String bundlePath =  DataManager.getInstance().getGameUrl(appId);
            String assetPath = "";
            // The asset name is "<appId>.zip" when the catalog has no URL, otherwise the catalog
            // URL with its fixed CDN prefix removed, so the bundled asset mirrors the remote file
            // name.
            if(TextUtils.isEmpty(bundlePath)){
                assetPath = String.format("%s.zip",appId);
            }else{
                assetPath = bundlePath.replace("https://cdn.example/games/","");
            }
            if (FileInner.ExistsAsset(mContextReference.get(),assetPath)) {
                LoadingDialog unzipDialog = new LoadingDialog(gameActivity, gameActivity.findViewById(R.id.loading_parent));
                unzipDialog.showUnziping();
                InputStream gameResIs = null;
                try {
                    // The zip is unpacked into games/<appId>/ after that folder is created, then
                    // launched; the version is saved only if both steps succeed.
                    gameResIs = mContextReference.get().getAssets().open(assetPath);
                    String saveGamePath = mContextReference.get().getFilesDir().getPath() + "/" + GAME_FILE_PATH + "/" + appId + "/";
                    createDirs(GAME_FILE_PATH, appId);
                    ZipUtils.unZipByStream(gameResIs, saveGamePath);
                    _runGame();
                    String versionInfo = DataManager.getInstance().getVersion(this.appId);
                    PersistenceData.getInstance().setGameVersion(appId,versionInfo);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Reached on success and failure alike, because the catch block only logs.
                unzipDialog.quit();
            } else {
                // With neither local files nor a bundled asset, the game downloads from the
                // catalog URL; downloadUrl is not consulted on this path.
                String url = DataManager.getInstance().getGameUrl(appId);
                if (isCCGame) {
                    downPath = getGameDirPath() + "/" + appId;
                }
                if (gameActivity != null && !gameActivity.isFinishing()) {
                    new LoadingDialog(gameActivity, gameActivity.findViewById(R.id.loading_parent)).load(url, downPath, appId);
                }
            }
        }
    }

    public static boolean isLandscapeGame(final String manifest) {
        return !"".contains(manifest);
    }

    /**
     * In Cocos mode the context must be an AppActivity; in any other mode this method does
     * nothing, including the counters.
     */
    public void _runGame() {
        if (isCCGame) {
            AppActivity home_activity = (AppActivity) mContextReference.get();
            // getScreenDir() == 0 is passed as the landscape flag.
            home_activity.change_game(appId, getScreenDir() == 0);

            //更新游戏进入次数
            updateMiniGamePlayCount();

            updateGamePlayInfo();
        }
    }

    public void runGameTest() {
        _runGame();
    }

    /**
     * The count is kept as text under GAME_PLAY_COUNT: a missing or empty value starts at "1",
     * otherwise it is parsed and incremented, e.g. "4" becomes "5".
     */
    private void updateMiniGamePlayCount() {
        // The fixed ids put every game in the same storage scope.
        LocalStorageHelp storeHelp = LocalStorageHelp.getInstance(mContextReference.get(), "100000", "100000");

        String value = storeHelp.getItem("GAME_PLAY_COUNT");
        if (value == null || value.length() == 0)
            storeHelp.setItem("GAME_PLAY_COUNT", "1");
        else {
            int count = Integer.parseInt(value);
            ++count;
            storeHelp.setItem("GAME_PLAY_COUNT", count + "");
        }

    }

    /**
     * Keeps one entry per gameId with its latest play time, stored as a JSON array under
     * GAME_PLAY_INFO.
     */
    public void updateGamePlayInfo() {

        LocalStorageHelp storeHelp = LocalStorageHelp.getInstance(mContextReference.get(), "100000", "100000");
        if (storeHelp == null)
            return;

        String value = storeHelp.getItem("GAME_PLAY_INFO");
        List<HashMap<String, Object>> userplayinfo = new ArrayList<>();
        HashMap<String, Object> gamePlayInfo = new HashMap<>();
        gamePlayInfo.put("gameId", appId);
        gamePlayInfo.put("playTime", System.currentTimeMillis());
        if (value == null || value.length() == 0) {

            userplayinfo.add(gamePlayInfo);
            storeHelp.setItem("GAME_PLAY_INFO", JSON.toJSONString(userplayinfo));

        } else {
            // Entries are rebuilt as plain maps through a JSON round trip, and empty objects are
            // dropped.
            JSONArray jsonArray = (JSONArray) JSONArray.parse(value);
            for (int i = 0, isize = jsonArray.size(); i < isize; i++) {
                HashMap<String, Object> tmp = JSONObject.parseObject(JSONObject.toJSONString(jsonArray.get(i)), HashMap.class);
                if (!tmp.isEmpty()) {
                    userplayinfo.add(tmp);
                }
            }

            boolean isExist = false;
            // The current game's entry gets the new time; if none matches, a new entry is
            // appended.
            for (HashMap<String, Object> tmp : userplayinfo) {
                if (tmp.get("gameId").equals(appId)) {
                    tmp.put("playTime", gamePlayInfo.get("playTime"));
                    isExist = true;
                    break;
                }
            }
            if (!isExist) {
                userplayinfo.add(gamePlayInfo);
            }

            // Sorts oldest first, e.g. stored [{a,100},{b,200}] with a played at 300 gives
            // [{b,200},{a,300}]; equal or unparsable times compare as -1.
            Collections.sort(userplayinfo, new Comparator<HashMap<String, Object>>() {
                @Override
                public int compare(HashMap<String, Object> lhs, HashMap<String, Object> rhs) {
                    if (lhs == null && rhs == null) {
                        return 1;
                    }

                    if (lhs == null || !lhs.containsKey("playTime")) {
                        return -1;
                    }

                    if (rhs == null || !rhs.containsKey("playTime")) {
                        return 1;
                    }

                    try {
                        long time = Long.parseLong(lhs.get("playTime").toString()) - Long.parseLong(rhs.get("playTime").toString());

                        return time <= 0 ? -1 : 1;
                    } catch (Exception e) {
                        return -1;
                    }
                }
            });

            storeHelp.setItem("GAME_PLAY_INFO", JSON.toJSONString(userplayinfo));

            userplayinfo.clear();

        }


    }


    /**
     * The game id itself is the storage key, so the version sits alongside other keys in the
     * shared scope.
     */
    public void setGameVersion(String minigameid, String versionInfo) {
        LocalStorageHelp storeHelp = LocalStorageHelp.getInstance(mContextReference.get(), "100000", "100000");
        storeHelp.setItem(minigameid, versionInfo);
    }

    /**
     * Keeps recently opened games, newest first, under "history"; an id unknown to DataManager
     * changes nothing.
     */
    public void setGameHistory(String minigameid) {
        GameInfo tmpMiniGame = DataManager.getInstance().getGameInfo(minigameid);
        if (tmpMiniGame != null) {
            GameRealData tmpItem = new GameRealData(tmpMiniGame.getId(),
                    tmpMiniGame.getName(),
                    tmpMiniGame.getImgurl(),
                    tmpMiniGame.getDownUrl(),
                    tmpMiniGame.getVersion(),
                    "1",
                    tmpMiniGame.getName_zh());
            LocalStorageHelp storeHelp = LocalStorageHelp.getInstance(mContextReference.get(), "100000", "100000");
            String value = storeHelp.getItem("history");
            GameRealData tmpHistoryItem;
            // Missing history parses to null, so the list starts empty.
            List<GameRealData> tmpHistory = JSONArray.parseArray(value, GameRealData.class);
            if (tmpHistory == null) {
                tmpHistory = new ArrayList<GameRealData>();
            }
            int tmpIdx = -1;
            // Matches by game_name rather than id; the last matching index is removed before the
            // new record goes in at position 0.
            for (int i = 0; i < tmpHistory.size(); i++) {
                tmpHistoryItem = tmpHistory.get(i);
                if (!TextUtils.isEmpty(tmpHistoryItem.game_name) && tmpHistoryItem.game_name.equals(tmpItem.game_name)) {
                    tmpIdx = i;
                }
            }
            if (tmpIdx != -1) {
                tmpHistory.remove(tmpIdx);
            }
            tmpHistory.add(0, tmpItem);
            storeHelp.setItem("history", JSON.toJSONString(tmpHistory));
        }
    }

    /**
     * H5 games are identified only by an appId ending in "_h5yy".
     */
    public boolean isH5Game() {
        if (appId.length() <= 0 || !appId.endsWith("_h5yy")) {
            return false;
        }
        return true;
    }

    public String parseRealPath(String path) {
        if (path.startsWith("/data")) {
            return path;
        } else if (path.startsWith(GameConst.cache)) {
            return path.replace(GameConst.cache, getRealFilePath(CACHES_FILE_PATH));
        } else if (path.startsWith(GameConst.user)) {
            return path.replace(GameConst.user, getRealFilePath(USER_FILE_PATH));
        } else {
            return getRealFilePath(GAME_FILE_PATH) + "/" + path;
        }
    }

    public void initGame(Context cxt) {
        // Unlike setContext, this replaces the reference even when cxt is null.
        mContextReference = new WeakReference<Context>(cxt);

        if (!"".equals(appId) && !"".equals(userId)) {

            // The game folder is named by appId, but the users and caches folders are named by
            // userId.
            createDirs(GAME_FILE_PATH, appId);
            createDirs(USER_FILE_PATH, userId);
            createDirs(CACHES_FILE_PATH, userId);
            createDirs(GameConst.ICON_FILE_PATH, "");
        }
    }

    public void runGameTestAndroid(String path) {
    }
}
