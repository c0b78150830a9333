/*
 * Checks PermissionDialog's texts, its buttons and its dp conversion, and checks that
 * AndroidBug5497Workaround sets the content height from the visible frame. The keyboard part
 * overrides getWindowVisibleDisplayFrame to supply chosen heights, and it idles the looper after
 * each layout request so that the workaround's layout listener runs before the height is read.
 */
package com.example.littleGame.ui;

import static org.junit.Assert.*;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zendavo.zendavo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PermissionDialogTest {

    /**
     * The hdpi qualifier sets density 1.5, so 10 dp is 15 px and 3 dp, which is 4.5 px, rounds to
     * 5.
     */
    @Test
    @Config(qualifiers = "hdpi")
    public void dialogAnswersYesOrNoAndContentFollowsTheKeyboard() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final StringBuilder answers = new StringBuilder();
        PermissionDialog dialog = new PermissionDialog(activity);
        dialog.setMessage("Allow storage?");
        dialog.setYesOnClickListener("Allow", () -> answers.append("yes "));
        dialog.setNoOnClickListener("Deny", () -> answers.append("no"));
        dialog.show();
        assertEquals("Allow storage? Allow Deny", ((TextView) dialog.findViewById(R.id.tips)).getText() + " "
                + ((TextView) dialog.findViewById(R.id.yes)).getText() + " " + ((TextView) dialog.findViewById(R.id.no)).getText());
        dialog.findViewById(R.id.yes).performClick();
        dialog.findViewById(R.id.no).performClick();
        assertEquals("yes no", answers.toString());
        // When no listener is set for the no button, that button is hidden.
        PermissionDialog yesOnly = new PermissionDialog(activity);
        yesOnly.show();
        assertEquals(View.GONE, yesOnly.findViewById(R.id.no).getVisibility());

        assertEquals(15, UIHelper.dip2px(activity, 10)); // density 1.5
        assertEquals(5, PermissionDialog.dip2px(activity, 3)); // 4.5 rounds up

        final int[] visible = {0}; // assistActivity resizes the content when the keyboard takes room
        FrameLayout content = new FrameLayout(activity) {
            @Override
            public void getWindowVisibleDisplayFrame(Rect outRect) {
                outRect.set(0, 0, 100, visible[0]);
            }
        };
        activity.setContentView(content);
        // Idling runs a layout pass, so the root view has a height on which the steps can be
        // based.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        int root = content.getRootView().getHeight();
        AndroidBug5497Workaround.assistActivity(activity);
        // {visible height, content height}: more than a sixth hidden means the keyboard is open
        int[][] steps = {{root, root}, {root / 2, root / 2}, {root - root / 6 + 1, root}, {root, root}};
        // For a root of 800: a visible height of 400 shrinks the content to 400, while 800 - 133 +
        // 1 = 668 hides less than a sixth, so the content goes back to 800.
        for (int[] step : steps) {
            visible[0] = step[0];
            content.requestLayout();
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            assertEquals(step[1], content.getLayoutParams().height);
        }
    }
}
