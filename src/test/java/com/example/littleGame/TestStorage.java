package com.example.littleGame;

import android.content.Context;

import com.example.littleGame.model.PersistenceData;
import com.example.littleGame.utils.FileInner;
import com.example.littleGame.utils.LocalStorage;
import com.example.littleGame.utils.LocalStorageHelp;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/**
 * Gives a test an empty app store: the store singletons, which outlive a test in the sandbox and
 * keep the previous test's database open, are dropped, then the app's start runs its storage part
 * (PersistenceData.setContext) again on this test's files.
 */
public final class TestStorage {
    public static PersistenceData reset() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Field open = LocalStorageHelp.class.getDeclaredField("_instance");
        open.setAccessible(true);
        if (open.get(null) != null) {
            Field storage = LocalStorageHelp.class.getDeclaredField("mLocalStorage");
            storage.setAccessible(true);
            ((LocalStorage) storage.get(open.get(null))).destroy();
        }
        open.set(null, null);
        setStatic(PersistenceData.class, "instance", null);
        FileInner.DeleteFile(app.getFilesDir().getPath() + "/store");
        PersistenceData.getInstance().setContext(app);
        return PersistenceData.getInstance();
    }

    public static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
