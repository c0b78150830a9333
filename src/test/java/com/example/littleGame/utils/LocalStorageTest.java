package com.example.littleGame.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.example.littleGame.TestStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocalStorageTest {

    @Test
    public void keyValueStoreIsKeptPerGameAndUser() throws Exception {
        TestStorage.reset();
        Context app = RuntimeEnvironment.getApplication();
        LocalStorageHelp.getInstance(app, "g1", "u1").setItem("k", "game1 user1");
        LocalStorageHelp.getInstance(app, "g1", "u2").setItem("k", "game1 user2");
        LocalStorageHelp.getInstance(app, "g2", "u1").setItem("k", "game2 user1");
        LocalStorageHelp.getInstance(app, "g1", "u1").setItem("k2", "v2");

        LocalStorageHelp store = LocalStorageHelp.getInstance(app, "g1", "u1");
        assertEquals("game1 user1", store.getItem("k"));
        assertEquals(2, store.getLength());
        assertEquals("k", store.getKey(0));
        assertEquals("k2", store.getKey(1));
        assertNull(store.getKey(2));
        store.setItem("k", "replaced");
        assertEquals("replaced", store.getItem("k"));
        store.removeItem("k");
        assertNull(store.getItem("k"));
        assertEquals("game1 user2", LocalStorageHelp.getInstance(app, "g1", "u2").getItem("k"));
        assertEquals("game2 user1", LocalStorageHelp.getInstance(app, "g2", "u1").getItem("k"));
        LocalStorageHelp.getInstance(app, "g2", "u1").clear();
        assertEquals(0, LocalStorageHelp.getInstance(app, "g2", "u1").getLength());
    }

    @Test
    public void countGameTimeAddsUpTodaysTimePerGame() throws Exception {
        TestStorage.reset();
        assertEquals(0, CountGameTime.getInstance().getGameTime("dragoncat"));
        CountGameTime.getInstance().AddGameTime("dragoncat", 30);
        CountGameTime.getInstance().AddGameTime("dragoncat", 45);
        CountGameTime.getInstance().AddGameTime("airport_yy", 5);
        assertEquals(75, CountGameTime.getInstance().getGameTime("dragoncat"));
        assertEquals(5, CountGameTime.getInstance().getGameTime("airport_yy"));
    }
}
