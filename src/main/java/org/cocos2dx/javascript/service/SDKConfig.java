package org.cocos2dx.javascript.service;

/**
 * Build constants of this app.
 */
public class SDKConfig {
    // Id of the app's own (main) mini game, the same "732" the game server and GameInfo use as
    // app id. GameUtil maps it through jetConfig.json; its files live under files/games/<id>.
    public static final String YYWL_APP_ID = "732";
}
