package com.example.littleGame.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.*;
import android.net.*;
import android.os.*;

import com.example.littleGame.model.DataManager;
import com.example.littleGame.model.GameInfo;
import com.example.littleGame.model.PersistenceData;
import com.example.littleGame.utils.LocalStorageHelp;
import com.liulishuo.filedownloader.MessageSnapshotGate;
import com.liulishuo.filedownloader.message.MessageSnapshotFlow;
import com.liulishuo.filedownloader.services.FileDownloadService;

import org.cocos2dx.javascript.AppActivity;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;

import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;
import java.util.zip.*;

import gameserver.TestServer;

/** For the mini game tests: the launcher against the stand-in server, game zips, waits. */
public final class MiniGames {
    private static IBinder downloadService;

    private MiniGames() {
    }

    /**
     * The launcher with the stand-in server up, no listed games, no play records. FileDownloader's
     * service is meant for a ":filedownloader" process, which Robolectric does not start: it is
     * built here (once a sandbox, like the library's statics) and its binder answers the library's
     * own bindService, so the app's download path runs in this process.
     */
    public static AppActivity start() throws IOException {
        TestServer.get();
        // The overlay animates without end: frames only as the clock moves, on views still shown.
        ShadowChoreographer.setPaused(true);
        ShadowView.setUseRealViewAnimations(true);
        Application app = RuntimeEnvironment.getApplication();
        bindDownloadService(app);
        for (String key : new String[]{"GAME_PLAY_COUNT", "GAME_PLAY_INFO", "history", "QuietDownloadOkList"}) {
            LocalStorageHelp.getInstance(app).removeItem(key); // the store outlives a test
        }
        DataManager.getInstance().setGameList(new ArrayList<GameInfo>());
        return Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    /** FileDownloader's service in this process (see start), one for all tests of a sandbox. */
    public static void bindDownloadService(Application app) {
        if (downloadService == null) {
            downloadService = Robolectric.buildService(FileDownloadService.SeparateProcessService.class)
                    .create().get().onBind(new Intent());
        }
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, FileDownloadService.SeparateProcessService.class), downloadService);
        // its messages go straight to the app's side, as in FileDownloader's non-separate mode
        MessageSnapshotFlow.getImpl().setReceiver(new MessageSnapshotGate());
        // Robolectric's StatFs has no free space: FileDownloader would fail each download of known size
        ShadowStatFs.registerStats(app.getFilesDir().getParentFile(), 1 << 20, 1 << 20, 1 << 20);
    }

    /** FileProvider keeps the roots of the first test's files dir; each test has its own dir. */
    public static void forgetFileProviderRoots() throws ReflectiveOperationException {
        java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }

    /** A zip of name, content pairs; a content is a String or a byte[]. */
    public static byte[] zip(Object... entries) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            for (int i = 0; i < entries.length; i += 2) {
                zip.putNextEntry(new ZipEntry((String) entries[i]));
                Object content = entries[i + 1];
                zip.write(content instanceof String ? ((String) content).getBytes(StandardCharsets.UTF_8) : (byte[]) content);
            }
        }
        return out.toByteArray();
    }

    /** Adds name, content pairs to the app's assets. */
    public static void assets(Context c, Object... entries) throws IOException {
        for (int i = 0; i < entries.length; i += 2) {
            entries[i] = "assets/" + entries[i];
        }
        File apk = File.createTempFile("assets", ".apk", c.getCacheDir());
        Files.write(apk.toPath(), zip(entries));
        c.getAssets().addAssetPath(apk.getPath());
    }

    /** Served by the stand-in server; returns the url. */
    public static String cdn(String path, byte[] bytes) throws IOException {
        File file = new File(TestServer.CDN_DIR, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), bytes);
        return TestServer.get().getBaseUrl() + "/cdn/" + path;
    }

    public static void listGame(String id, String url, String version) {
        DataManager.getInstance().addGameInfo(new GameInfo(id, id, null, url, version));
    }

    public static File write(Context c, String path, String text) throws IOException {
        File file = new File(c.getFilesDir(), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /** A file of an installed game and, unless null, its stored version. */
    public static File install(Context c, String id, String version, String name, String text) throws IOException {
        if (version != null) {
            PersistenceData.getInstance().setGameVersion(id, version);
        }
        return write(c, "games/" + id + "/" + name, text);
    }

    public static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /** A connected network of a ConnectivityManager type, or none for -1. */
    public static void network(Context c, int type) {
        shadowOf((ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(type < 0 ? null
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Runs the main looper and its clock until done holds, 10 s at most. */
    public static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        boolean ok;
        while (!(ok = done.getAsBoolean()) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        return ok;
    }
}
