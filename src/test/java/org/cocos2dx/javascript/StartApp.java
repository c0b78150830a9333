/*
 * Runs the app once for reading rather than asserting. The test server starts before the class,
 * then AppActivity is built from the package's launch intent and the main looper runs 3 s of its
 * clock. Finally the visible view tree, walked depth first by print, and every log entry
 * Robolectric captured are written to standard output.
 */
package org.cocos2dx.javascript;

import android.content.Intent;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import gameserver.TestServer;

/**
 * The program's start (README): the stand-in server on this machine, then the app in Robolectric
 * through MyApplication and the launcher, printing what the screen shows and the app's log. Not
 * part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @BeforeClass
    public static void startServer() throws IOException {
        // The base URL shows where the app's requests are sent.
        System.out.println("== Stand-in server at " + TestServer.get().getBaseUrl());
    }

    @Test
    public void start() {
        android.content.Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        AppActivity activity = Robolectric.buildActivity(AppActivity.class, launch).setup().get();
        // Advances the looper clock by 3 s so delayed startup tasks have run before the screen is
        // printed.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        System.out.println("== Screen of " + activity.getClass().getName());
        print(activity.getWindow().getDecorView(), "");
        System.out.println("== Log");
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // One line per entry: type, tag and message, plus the throwable when one was logged.
            System.out.println(item.type + "/" + item.tag + ": " + item.msg + (item.throwable != null ? " " + item.throwable : ""));
        }
    }

    /**
     * Prints one line per visible view, indented two spaces per level; an invisible or gone view
     * is skipped together with all its children.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = "";
        if (view.getId() != View.NO_ID) {
            try {
                // getResourceEntryName throws NotFoundException for an id with no resource entry;
                // the view is then printed without an id.
                id = " #" + view.getResources().getResourceEntryName(view.getId());
            } catch (Resources.NotFoundException ignored) {
            }
        }
        // Only text views show their text, in quotes.
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
