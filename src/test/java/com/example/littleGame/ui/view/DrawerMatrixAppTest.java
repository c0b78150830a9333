/*
 * Checks DrawerMatrixApp on an app started by AdTestSupport. Given five navigate entries with
 * cached icons, the drawer shows four, opens first with the banner hidden, closes after a delay
 * with the banner shown again, and reports a click on an icon.
 */
package com.example.littleGame.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.ImageView;

import com.example.littleGame.model.DataManager;
import com.example.littleGame.model.NavigateData;
import com.zendavo.zendavo.R;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.ad.AdTestSupport;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DrawerMatrixAppTest extends AdTestSupport {

    /** Open: ads hidden, the list in view; closed: ads shown, only the tab out. */
    static void assertOpen(DrawerMatrixApp drawer, View banner, boolean open) {
        // When open, matrix_parent sits at x 0; when closed it sits at -100, and the banner and
        // the touch layout swap visibility.
        assertEquals(open ? 0 : -100, drawer.matrix_parent.getX(), 0);
        assertEquals(open ? View.INVISIBLE : View.VISIBLE, banner.getVisibility());
        assertEquals(open ? View.VISIBLE : View.INVISIBLE, drawer.touchLayout.getVisibility());
    }

    @Test
    public void drawerShowsUpToFourCachedIconsAndPeeksOpen() throws Exception {
        AppActivity a = startApp();
        View banner = showBanner(a);
        // Starts from the login's random list, whose first entry is 801, and adds entries 901 to
        // 904 so that there are more than four.
        List<NavigateData> list = new ArrayList<>(DataManager.getInstance().getRandomAppNavigateList());
        for (int i = 1; i < 5; i++) {
            list.add(new NavigateData());
            list.get(i).setId(900 + i);
        }
        for (NavigateData d : list) {
            // Icons are read from jzs/<id>.png in the files dir, so each entry gets one before the
            // drawer is built.
            copyImage(new File(a.getFilesDir(), "jzs/" + d.getId() + ".png"));
        }
        DrawerMatrixApp drawer = new DrawerMatrixApp(a, a.findViewById(R.id.main));
        drawer.setNavigateDatas(list);
        // 700 ms lets the icons load and the drawer open; the further 2500 ms closes it.
        ShadowLooper.idleMainLooper(700, TimeUnit.MILLISECONDS);
        assertEquals(4, drawer.matrix_list.getChildCount());
        for (int i = 0; i < 4; i++) {
            assertNotNull(((ImageView) drawer.matrix_list.getChildAt(i)).getDrawable());
        }
        assertOpen(drawer, banner, true);
        ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
        assertOpen(drawer, banner, false);

        drawer.matrix_list.getChildAt(0).performClick();
        // The click on the first icon must be reported for entry 801 with the package and path
        // given here.
        assertClickReported(a, "com.calsanex.hospital", "/", 801, 0);
    }
}
