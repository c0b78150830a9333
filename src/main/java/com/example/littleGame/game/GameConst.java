/*
 * Holds shared constants: folder names under the app's files directory that GameManager joins with
 * a game id, launch limits and tags, log type codes and the server address.
 */
package com.example.littleGame.game;

public class GameConst {
    public static final String GAME_FILE_PATH = "games";
    public static final String CACHES_FILE_PATH = "caches";
    public static final String USER_FILE_PATH = "users";
    public static final String ICON_FILE_PATH = "icons";
    public static final String STORE_FILE_PATH = "store";

    public static boolean IS_YYWL_MAIN_ACCOUNT = false;
    public static final String AD_LIMIT_DATE = "2022-03-03 00:00:00";
    public static final String KOCHAVA_SDK_LIMIT_DATE = "2023-05-08 00:00:00";
    public static final int SILENCE_SHOW_INSERTAD_SEC = 25;

    public static final int MINIGAME_SPLASHAD_ACTIVITY_TAG = 0x5001;
    public static final int SHORTCUT_ACTIVITY_TAG = 0x5324;


    public static final int APP_LOG_TYPE = 1;
    public static final int MINIGAME_LOG_TYPE = 3;

    /**
     * Virtual path prefixes that GameManager.parseRealPath maps onto the current game's caches and
     * users folders.
     */
    public static final String cache = "wx://cache";

    public static final String user = "wx://user";

    /**
     * Read once when the class loads, from a system property, with a built-in default.
     */
    public static final String URL = System.getProperty("zendavo.server", "https://api.example");


}
