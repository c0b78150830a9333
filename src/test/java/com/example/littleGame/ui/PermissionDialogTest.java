package com.example.littleGame.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zendavo.zendavo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PermissionDialogTest {

    @Test
    public void dialogShowsItsTextAndAnswersYesOrNo() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final StringBuilder answers = new StringBuilder();
        PermissionDialog dialog = new PermissionDialog(activity);
        dialog.setMessage("Allow storage?");
        dialog.setYesOnClickListener("OK", () -> answers.append("yes "));
        dialog.setNoOnClickListener("No", () -> answers.append("no "));
        dialog.show();
        assertEquals("Allow storage?", ((TextView) dialog.findViewById(R.id.tips)).getText().toString());
        dialog.findViewById(R.id.yes).performClick();
        dialog.findViewById(R.id.no).performClick();
        assertEquals("yes no ", answers.toString());
        assertTrue(dialog.isShowing()); // the listeners decide when to dismiss

        PermissionDialog yesOnly = new PermissionDialog(activity);
        yesOnly.setYesOnClickListener(null, () -> answers.append("yes "));
        yesOnly.show();
        assertEquals(View.GONE, yesOnly.findViewById(R.id.no).getVisibility());
        yesOnly.findViewById(R.id.yes).performClick();
        assertEquals("yes no yes ", answers.toString());
    }

    @Test
    @Config(qualifiers = "hdpi")
    public void dip2pxRoundsAtTheScreenDensity() {
        assertEquals(15, UIHelper.dip2px(RuntimeEnvironment.getApplication(), 10));
        assertEquals(5, PermissionDialog.dip2px(RuntimeEnvironment.getApplication(), 3)); // 4.5 rounds up
        assertEquals(1, UIHelper.dip2px(RuntimeEnvironment.getApplication(), 0.5f)); // 0.75 rounds up
    }

    @Test
    public void assistActivityResizesTheContentWhenTheKeyboardTakesRoom() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final int[] visibleHeight = {0};
        FrameLayout content = new FrameLayout(activity) {
            @Override
            public void getWindowVisibleDisplayFrame(Rect outRect) {
                outRect.set(0, 0, getRootView().getWidth(), visibleHeight[0]);
            }
        };
        activity.setContentView(content);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        int root = content.getRootView().getHeight();
        assertTrue(root > 0);

        AndroidBug5497Workaround.assistActivity(activity);
        // keyboard open: more than a sixth of the screen hidden
        int[][] steps = {{root, root}, {root / 2, root / 2}, {root - root / 6 + 1, root}, {root / 3, root / 3}, {root, root}};
        for (int[] step : steps) {
            visibleHeight[0] = step[0];
            content.requestLayout();
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            assertEquals("visible " + step[0] + " of " + root, step[1], content.getLayoutParams().height);
        }
    }
}
