/*
 * Starts the app the way the launcher does. The package's launch intent must name AppActivity, and
 * that activity is then built from the intent through Robolectric's ActivityController. The test
 * checks the views the layout must provide and the game chosen at startup. It then switches to a
 * game and changes the configuration to landscape, expecting the same activity instance to keep
 * that game id.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.example.littleGame.MyApplication;
import com.zendavo.zendavo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherOpensThroughTheApplication() {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(AppActivity.class.getName(), launch.getComponent().getClassName());

        // try-with-resources closes the controller when the block ends.
        try (ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class, launch).setup()) {
            AppActivity activity = controller.get();
            assertNotNull(activity.getGameUtil());
            for (int id : new int[]{R.id.main, R.id.loading_parent, R.id.bannerLayout, R.id.editText}) {
                assertNotNull(activity.findViewById(id));
            }
            assertEquals(View.INVISIBLE, activity.findViewById(R.id.buy_guide_layout).getVisibility());
            // Startup must have picked some current game; the exact id is not fixed here.
            assertTrue(activity.m_cur_gameid.length() > 0);

            // a mini game turns the screen; the launcher handles the change itself and keeps the game
            activity.change_game("dragoncat", true);
            Configuration landscape = new Configuration(activity.getResources().getConfiguration());
            landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
            controller.configurationChange(landscape);
            // assertSame holds only if the activity handles the orientation change itself, since a
            // recreated activity would be a new instance.
            assertSame(activity, controller.get());
            assertEquals("dragoncat", activity.m_cur_gameid);
        }
    }
}
