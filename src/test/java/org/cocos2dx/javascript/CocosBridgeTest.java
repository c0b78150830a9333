/*
 * Exercises the calls that AppActivity and AllAppTask expose to the Cocos game. Each test starts a
 * fresh AppActivity and clears the list of JavaScript strings recorded by
 * Cocos2dxJavascriptJavaBridge, so assertions see only their own calls. The tests cover the script
 * sent when the video guide closes, the shared edit box that hands its text to a
 * CompletionHandler, and the event names passed to FirebaseAnalytics.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.zendavo.zendavo.R;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import wendu.dsbridge.CompletionHandler;

/** The Cocos game's side on AppActivity: callbacks into its JS, the edit box and event logging. */
@RunWith(RobolectricTestRunner.class)
public class CocosBridgeTest {
    private AppActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // evaluated is static and would otherwise still hold strings from earlier tests.
        Cocos2dxJavascriptJavaBridge.evaluated.clear();
    }

    @Test
    public void jsCallbackReachesTheEngine() {
        activity.GuideVideoAd("room7");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.video_guide_layout).getVisibility());
        activity.findViewById(R.id.video_close).performClick();
        // Idled so that work the click posted to the main looper runs before the check.
        ShadowLooper.idleMainLooper();
        // The exact script expected; the && guard makes it do nothing when cc.jsCallback is
        // undefined.
        assertEquals(Collections.singletonList("cc.jsCallback && cc.jsCallback(\"xiaozhen_unlock\",\"-1\",-1)"),
                Cocos2dxJavascriptJavaBridge.evaluated);
    }

    @Test
    public void editBoxReturnsTheTextOnDoneBackOrFocusLoss() {
        final List<String> returned = new ArrayList<>();
        CompletionHandler<String> handler = new CompletionHandler<String>() {
            @Override
            public void complete(String retValue) {
                returned.add(retValue);
            }

            @Override
            public void complete() {
            }

            @Override
            public void setProgressData(String value) {
            }
        };
        EditText edit = activity.findViewById(R.id.editText);

        // Three ways of ending the edit, each returning its text once: DONE, the back key and a
        // touch outside the box.
        showAndType(handler, edit, "Alice");
        // GO does not end the edit: the box keeps focus and nothing is returned.
        edit.onEditorAction(EditorInfo.IME_ACTION_GO);
        assertTrue(edit.hasFocus());
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(View.INVISIBLE, edit.getVisibility());
        // The box is emptied after returning, so the next round starts with no text.
        assertEquals("", edit.getText().toString());

        showAndType(handler, edit, "Bob");
        // Releasing the back key ends the edit and returns Bob.
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));

        showAndType(handler, edit, "Carol");
        long now = SystemClock.uptimeMillis();
        // A touch down at (5, 5) on loading_parent, outside the box, ends the edit and returns
        // Carol.
        activity.findViewById(R.id.loading_parent).dispatchTouchEvent(
                MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));

        // One entry per ending, in order, so GO added nothing and no ending fired twice.
        assertEquals(Arrays.asList("Alice", "Bob", "Carol"), returned);
        assertEquals(View.INVISIBLE, edit.getVisibility());
    }

    private void showAndType(CompletionHandler<String> handler, EditText edit, String text) {
        // The same handler is used for all three rounds; idling runs the posted work that shows
        // and focuses the box.
        AllAppTask.onShowEditReturn(activity, handler);
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, edit.getVisibility());
        assertTrue(edit.hasFocus());
        edit.setText(text);
    }

    @Test
    public void logEventJoinsItsArguments() {
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(activity);
        AllAppTask.logEvent(activity, "level", Arrays.asList("3", "win"));
        AllAppTask.logEvent(activity, "start", Collections.<String>emptyList());
        // Only the last two events are read, since others may have been logged during startup.
        int n = analytics.getLoggedEvents().size();
        // Arguments are joined to the name with underscores, so level with 3 and win gives
        // level_3_win, and an empty list leaves start unchanged.
        assertEquals("level_3_win", analytics.getLoggedEvents().get(n - 2).first);
        assertEquals("start", analytics.getLoggedEvents().get(n - 1).first);
    }
}
