/*
 * Gives a test an empty app store. The open LocalStorage held by the LocalStorageHelp singleton is
 * destroyed before its directory is deleted. Both singletons' static fields are cleared by
 * reflection, so the next getInstance call builds new instances. setContext then runs on a fresh
 * PersistenceData, as it does at app start.
 */
package com.example.littleGame;

import com.example.littleGame.model.PersistenceData;
import com.example.littleGame.utils.*;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/** An empty app store: the store singletons outlive a test, so they are dropped and the start's setContext runs again. */
public final class TestStorage {
    public static PersistenceData reset() throws Exception {
        Object open = field(LocalStorageHelp.class, "_instance").get(null);
        // With no instance open there is no storage to close, and the cleanup goes on.
        if (open != null) ((LocalStorage) field(LocalStorageHelp.class, "mLocalStorage").get(open)).destroy();
        setStatic(LocalStorageHelp.class, "_instance", null);
        setStatic(PersistenceData.class, "instance", null);
        FileInner.DeleteFile(RuntimeEnvironment.getApplication().getFilesDir() + "/store");
        PersistenceData.getInstance().setContext(RuntimeEnvironment.getApplication());
        return PersistenceData.getInstance();
    }

    /**
     * setAccessible lets private fields such as _instance be read and written.
     */
    public static Field field(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    public static void setStatic(Class<?> type, String name, Object value) throws Exception {
        field(type, name).set(null, value);
    }
}
