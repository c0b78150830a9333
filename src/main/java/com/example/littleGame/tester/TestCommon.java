/*
 * Lets a tester load games from shared storage. getZipList lists the files in the public yywlGames
 * directory. unZip extracts one archive into the app's private games folder, and copyJet copies a
 * .jet file into that folder. setGameData hands DataManager a game list holding a single fixed
 * entry for the given appId. init must run before unZip or copyJet, because both build their paths
 * from the stored Context.
 */
package com.example.littleGame.tester;

import android.content.Context;
import android.os.Environment;

import com.example.littleGame.model.DataManager;
import com.example.littleGame.model.GameInfo;
import com.example.littleGame.utils.FileInner;
import com.example.littleGame.utils.ZipUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TestCommon {
    private static TestCommon instance = null;
    private Context mContext;

    private TestCommon() {

    }

    public static TestCommon getInstance() {
        if (instance == null) {
            instance = new TestCommon();
        }

        return instance;
    }

    public void init(Context context) {
        mContext = context;
    }

    public List<String> getZipList() {
        File dir = Environment.getExternalStoragePublicDirectory("yywlGames");
        if(!dir.exists()){
            // On the first call the directory is created and the list that follows is empty.
            dir.mkdirs();
        }
        File[] files = dir.listFiles();
        ArrayList<String> list = new ArrayList();
        // listFiles returns null when the directory cannot be read
        if (files == null) {
            return list;
        }
        for (File f:files){
            // Every plain file is listed whatever its extension, not only zip files.
            if(!f.isDirectory()){
                list.add(f.getName());
            }
        }

        return list;
    }

    public String getGameName(String zipName) {
        // Drops the last four characters, so "abc.zip" gives "abc". A name shorter than four
        // characters throws StringIndexOutOfBoundsException.
        return zipName.substring(0, zipName.length() - 4);
    }

    /**
     * zipName is given without its extension: "abc" reads yywlGames/abc.zip and extracts into
     * files/games/abc/.
     */
    public void unZip(String zipName) throws Exception {
        File zipFile = Environment.getExternalStoragePublicDirectory("yywlGames/" + zipName + ".zip");
        String gameRoot = mContext.getFilesDir().getPath() + "/games/" + zipName + "/";
        ZipUtils.UnZipFolder(zipFile.getAbsolutePath(), gameRoot);
    }

    public void copyJet(String jetName) throws Exception {
        File zipFile = Environment.getExternalStoragePublicDirectory("yywlGames/" + jetName + ".jet");
        // The extension is kept, so "x" is copied to files/games/x.jet.
        String gameRoot = mContext.getFilesDir().getPath() + "/games/" + jetName + ".jet";
        FileInner.CopyFile(zipFile.getAbsolutePath(), gameRoot);
    }

    public void setGameData(String appId) {
        GameInfo info = new GameInfo(appId,
                "航空公司",
                "https://cdn.example/shareImg/airport/icon144_1.png",
                "https://games.example/erge/airport_yy/1.0.3/1.0.3.zip",
                "1.0.3"
                );

        List<GameInfo> list = new ArrayList<>();
        list.add(info);
        // The list holds only this one entry.
        DataManager.getInstance().setGameList(list);
    }
}
