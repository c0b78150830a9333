package org.cocos2dx.javascript;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;

import com.example.littleGame.game.GameUtil;
import com.example.littleGame.utils.HttpUtils;
import com.zendavo.zendavo.R;

import org.cocos2dx.javascript.service.SDKConfig;
import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The launcher. Hosts the main Cocos game; change_game switches to a mini game and the quit
 * button (CloseGame) goes back to the main game.
 */
public class AppActivity extends Cocos2dxActivity {

    public String m_cur_gameid = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app);
        initGameUtil(SDKConfig.YYWL_APP_ID);
        m_cur_gameid = GameUtil.getModifiedGameId(this, SDKConfig.YYWL_APP_ID);
        initUI();
    }

    public void change_game(String appId, boolean landscape) {
        m_cur_gameid = appId;
        setRequestedOrientation(landscape ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        getQuitButton().setVisibility(View.VISIBLE);
        HttpUtils.onSubGameShow(appId);
        onMinigameShow(appId);
    }

    /**
     * Back to the main game; isReport sends the mini game's stay time to the server.
     */
    public void CloseGame(boolean isReport) {
        m_cur_gameid = GameUtil.getModifiedGameId(this, SDKConfig.YYWL_APP_ID);
        getQuitButton().setVisibility(View.INVISIBLE);
        if (isReport) {
            HttpUtils.onSubGameHide();
        }
    }

    // The launcher's quit button; a loading overlay has its own under the same id.
    private View getQuitButton() {
        return findViewById(R.id.oprationLayer).findViewById(R.id.btn_game_panel_quit);
    }
}
