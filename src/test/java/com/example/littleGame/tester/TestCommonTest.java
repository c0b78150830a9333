/*
 * Checks TestCommon, which installs games that are dropped as files into the public yywlGames
 * folder. init lists the folder, unZip and copyJet place a game under games in the files dir, and
 * setGameData adds the game to DataManager so that GameManager can run it. PlainPublicDirectory
 * returns a plain path without creating it, so the test makes the folder itself.
 */
package com.example.littleGame.tester;

import static org.junit.Assert.*;

import android.os.Environment;

import com.example.littleGame.game.GameManager;
import com.example.littleGame.game.MiniGames;
import com.example.littleGame.model.DataManager;

import org.cocos2dx.javascript.AppActivity;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.*;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestCommonTest.PlainPublicDirectory.class)
public class TestCommonTest {

    /** As on a device, the path is not made a folder. */
    @Implements(Environment.class)
    public static class PlainPublicDirectory extends ShadowEnvironment {
        /**
         * Returns type as a child of the shadow's root, obtained with null, and does not create it
         * on disk.
         */
        @Implementation
        protected static File getExternalStoragePublicDirectory(String type) {
            return new File(ShadowEnvironment.getExternalStoragePublicDirectory(null), type);
        }
    }

    @Test
    public void gamesFromTheExternalFolderInstallAndRun() throws Exception {
        AppActivity activity = MiniGames.start();
        File folder = Environment.getExternalStoragePublicDirectory("yywlGames");
        folder.mkdirs();
        Files.write(new File(folder, "t_zip.zip").toPath(), MiniGames.zip("test.html", "<html></html>"));
        Files.write(new File(folder, "t_jet.jet").toPath(), "jet".getBytes());

        // init must see both files, so they are written before it runs.
        TestCommon tester = TestCommon.getInstance();
        tester.init(activity);
        assertEquals(new HashSet<>(Arrays.asList("t_zip.zip", "t_jet.jet")), new HashSet<>(tester.getZipList()));
        assertEquals("t_zip", tester.getGameName("t_zip.zip"));
        tester.unZip("t_zip");
        // unZip extracts into games/t_zip, and copyJet copies the .jet file unchanged into games.
        tester.copyJet("t_jet");
        assertEquals("jet", MiniGames.read(new File(activity.getFilesDir(), "games/t_jet.jet")));

        tester.setGameData("t_zip");
        // setGameData leaves exactly one game in the list, with version 1.0.3.
        assertEquals(1, DataManager.getInstance().getGameList().size());
        assertEquals("1.0.3", DataManager.getInstance().getVersion("t_zip"));
        // runGame records the game id on the activity and finds the unzipped test.html.
        new GameManager(activity, "t_zip").runGame();
        assertEquals("t_zip", activity.m_cur_gameid);
        assertTrue(new File(activity.getFilesDir(), "games/t_zip/test.html").isFile());
    }
}
