/*
 * Drives the AsyncTask file helpers and GoToOtherGameManager's server lookup under Robolectric.
 * The generic run helper builds a task with a CompletionHandler, executes it and pumps the main
 * looper until the handler fires, recording "off UI" when the callback comes on another thread.
 * The first test takes one file through write, read, rename, size and delete, then repeats the
 * calls on paths that no longer exist. The second test counts replies and server requests for a
 * known game and an unknown one.
 */
package com.example.littleGame.utils;

import static org.junit.Assert.*;

import android.os.*;

import com.alibaba.fastjson.JSON;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.*;

import gameserver.*;
import wendu.dsbridge.CompletionHandler;

@RunWith(RobolectricTestRunner.class)
public class FileTasksTest {

    /** What the task hands its handler ("off UI" if not on the UI thread). */
    @SuppressWarnings("unchecked")
    private static <T> T run(Class<? extends AsyncTask<String, Integer, T>> type, String... params) throws Exception {
        // Holds the handler's answer; the loop below stops once it has an element, and the method
        // returns the first.
        final List<Object> answer = new ArrayList<>();
        CompletionHandler<T> handler = new CompletionHandler<T>() {
            public void complete(T value) { answer.add(Looper.myLooper() == Looper.getMainLooper() ? value : "off UI"); }
            public void complete() { }
            public void setProgressData(T value) { }
        };
        // The constructor taking a CompletionHandler is found by reflection, so each task class
        // passed in must declare one.
        type.getConstructor(CompletionHandler.class).newInstance(handler).execute(params);
        // Polls at most 200 rounds of about 10 ms; if no answer arrives, answer.get(0) throws and
        // the test fails.
        for (int i = 0; i < 200 && answer.isEmpty(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        return (T) answer.get(0);
    }

    @Test
    public void fileTasksAnswerOnTheUiThreadAlsoForMissingFiles() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "games/g1");
        String a = dir + "/a.txt";
        assertTrue(FileInner.MakeDir(dir.getPath()));
        // The text is written with CRLF, yet the read below returns LF endings plus a trailing
        // newline.
        assertTrue(run(WriteFile.class, a, "héllo\r\nworld", "UTF-8"));
        assertEquals("héllo\nworld\n", run(ReadFile.class, a));
        assertEquals("", run(RenameFile.class, a, dir + "/b.txt"));
        assertEquals("héllo\nworld\n", FileInner.ReadFile(dir + "/b.txt", "utf-8"));
        assertFalse(new File(a).exists()); // renamed, not copied
        // Size of the games folder: 13 bytes, matching the text in UTF-8, where é takes two bytes
        // and \r\n two.
        assertEquals(13L, (long) run(GetFileSizes.class, dir.getParent()));
        assertTrue(run(DeleteFile.class, dir.getParent()));
        assertFalse(dir.getParentFile().exists());

        // From here the same tasks run on the deleted path, and each still answers on the UI
        // thread with an empty string, false or 0.
        assertEquals("", run(ReadFile.class, a));
        assertFalse(run(DeleteFile.class, a));
        assertEquals(0L, (long) run(GetFileSizes.class, a));
        assertFalse(run(WriteFile.class, a, "x", "gbk")); // utf-8 only
        assertFalse(run(RenameFile.class, a, a + ".new").isEmpty());
        // An empty source path gives this message rather than the missing-file one above.
        assertEquals("RenameFile  params error!", run(RenameFile.class, "", a));
    }

    @Test
    public void goToOtherGameLooksTheGameUpOnTheServer() throws Exception {
        // The server is shared across tests and keeps earlier requests, so only requests beyond
        // this count are new.
        StandInServer server = TestServer.get();
        int asked = server.getReceived("get_yy_game").size();
        final List<Object> replies = new ArrayList<>();
        HttpResponseCall into = new HttpResponseCall() {
            public void onResponse(Object result) { replies.add(result); }
            public void onError(Exception e) { replies.add(e); }
        };
        GoToOtherGameManager.getInstance().getGameData("dragoncat", into);
        GoToOtherGameManager.getInstance().getGameData("no_such_game", into); // gets no reply
        // Waits at least 20 rounds, then until a reply is in and the server has logged both new
        // get_yy_game requests, giving up after 320 rounds of about 20 ms.
        for (int i = 0; i < 320 && (i < 20 || replies.isEmpty() || server.getReceived("get_yy_game").size() < asked + 2); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        // onError also adds to replies, so one entry means the known game answered, the unknown
        // one stayed silent and no error came.
        assertEquals(1, replies.size());
        assertEquals("1.0.0", JSON.parseObject(replies.get(0).toString()).getJSONObject("data").getString("version"));
    }
}
