/*
 * Checks that DrawerMatrix shows one child view per game entry it is given, and that tapping a
 * child makes that game the activity's current one. MiniGames starts the activity and installs m_b
 * before the drawer is built. The drawer is then fed two entries, and the test reads back the
 * activity's current game id and the download URL that DataManager holds for the tapped game.
 */
package com.example.littleGame.ui.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;

import com.example.littleGame.game.MiniGames;
import com.example.littleGame.model.DataManager;
import com.google.common.collect.ImmutableMap;
import com.squareup.picasso.PicassoProvider;
import com.zendavo.zendavo.R;

import org.cocos2dx.javascript.AppActivity;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class DrawerMatrixTest {

    private static Map<String, String> entry(String id) {
        return ImmutableMap.of("id", id, "name", id, "downUrl", "http://cdn/" + id + ".zip", "version", "1.0.0");
    }

    @Test
    public void tappingAGameInTheDrawerRunsIt() throws Exception {
        AppActivity activity = MiniGames.start();
        // Android creates the provider that Picasso's manifest declares; Robolectric does not.
        Robolectric.setupContentProvider(PicassoProvider.class);
        MiniGames.install(activity, "m_b", null, "test.html", "");
        DrawerMatrix drawer = new DrawerMatrix(activity, (ViewGroup) activity.findViewById(R.id.main));
        // Runs the main-looper tasks queued so far, before the drawer is updated.
        shadowOf(Looper.getMainLooper()).idle();

        drawer.update(Arrays.asList(entry("m_a"), entry("m_b")));
        assertEquals(2, drawer.matrix_list.getChildCount());

        // Child 1 is the second entry, m_b, the game installed above.
        drawer.matrix_list.getChildAt(1).performClick();
        assertEquals("m_b", activity.m_cur_gameid);
        assertEquals("http://cdn/m_b.zip", DataManager.getInstance().getGameUrl("m_b"));
    }
}
