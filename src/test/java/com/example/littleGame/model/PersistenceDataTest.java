/*
 * Checks PersistenceData and LocalStorageHelp through the values they store. Each test starts from
 * TestStorage.reset. relaunch writes one key into the app's store, drops the PersistenceData
 * singleton and builds a new one with the app context, so its start-up checks run again over that
 * value. Times come from at in local time, so day boundaries follow the calendar rather than
 * 24-hour spans. Analytics counts are compared before and after an action, because the event log
 * can already hold entries.
 */
package com.example.littleGame.model;

import static org.junit.Assert.*;

import com.alibaba.fastjson.JSON;
import com.example.littleGame.TestStorage;
import com.example.littleGame.operation.MainTimer;
import com.example.littleGame.utils.*;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class PersistenceDataTest {
    private PersistenceData data;

    @Before
    public void cleanStart() throws Exception { data = TestStorage.reset(); }

    /**
     * With no arguments it returns the app-wide store; with two it returns a store scoped to
     * gameAndUser[0] and gameAndUser[1], which keeps its own values.
     */
    private static LocalStorageHelp store(String... gameAndUser) { // none: the app's own store
        return gameAndUser.length == 0 ? LocalStorageHelp.getInstance(RuntimeEnvironment.getApplication())
                : LocalStorageHelp.getInstance(RuntimeEnvironment.getApplication(), gameAndUser[0], gameAndUser[1]);
    }

    /**
     * Seconds and milliseconds keep their current values, so only the day, hour and minute are
     * fixed by the caller.
     */
    private static long at(int days, int hour, int minute) { // local time, days from today
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        return c.getTimeInMillis();
    }

    /**
     * A null key skips the write and only recreates the singleton, like a restart with storage
     * unchanged.
     */
    private void relaunch(String key, Object value) throws Exception {
        if (key != null) store().setItem(key, String.valueOf(value));
        TestStorage.setStatic(PersistenceData.class, "instance", null);
        data = PersistenceData.getInstance();
        data.setContext(RuntimeEnvironment.getApplication());
    }

    /**
     * Counts the keep2 events logged so far; callers compare two counts instead of assuming an
     * empty log.
     */
    private static long keep2Events() {
        return FirebaseAnalytics.getInstance(null).getLoggedEvents().stream().filter(e -> e.first.equals("keep2")).count();
    }

    @Test
    public void storeKeepsValuesPerGameAndUser() {
        store("g1", "u1").setItem("k", "1");
        store("g1", "u2").setItem("k", "2");
        assertEquals("1", store("g1", "u1").getItem("k"));
        assertEquals("2", store("g1", "u2").getItem("k"));

        // Game time adds up per game: 30 + 45 = 75, and a game that was never recorded reads 0.
        CountGameTime.getInstance().AddGameTime("dragoncat", 30);
        CountGameTime.getInstance().AddGameTime("dragoncat", 45);
        assertEquals(75, CountGameTime.getInstance().getGameTime("dragoncat"));
        assertEquals(0, CountGameTime.getInstance().getGameTime("airport_yy"));
    }

    @Test
    public void startCountsOpensAndNewDaysAndStreaks() throws Exception {
        long installed = data.getApkInstallMillis();
        // On a clean store the first isNewDay is true and the second call is false.
        assertTrue(data.isNewuser() && data.isNewUserWithTime() && data.isNewDay());
        assertFalse(data.isNewDay());
        assertEquals(1, data.consecutiveDay);
        // After a restart the user is no longer new and the install time stays the same.
        relaunch("HAIWAI_AD_SHOW", "1");
        assertFalse(data.isNewuser() || data.isShowedAdFlag());
        assertEquals(installed, data.getApkInstallMillis());
        assertEquals(1, data.consecutiveDay); // same day

        relaunch("TIME_DAY_FLAG", at(-1, 23, 59));
        assertTrue(data.isNewDay() && data.isNewDay()); // until updated
        data.updateDayTimeFlag();
        assertFalse(data.isNewDay());
        // getDayInterval counts calendar days: from 23:50 yesterday to 00:10 today is 1, while
        // 00:10 to 23:50 on the same day is 0.
        assertEquals(1, PersistenceData.getDayInterval(at(0, 0, 10), at(-1, 23, 50)));
        assertEquals(0, PersistenceData.getDayInterval(at(0, 23, 50), at(0, 0, 10)));

        store().setItem("consecutiveDay", "3");
        // A last open at 23:59 yesterday with a streak of 3 gives 4, and PRE_OPEN_APP_TIME moves
        // to today.
        relaunch("PRE_OPEN_APP_TIME", at(-1, 23, 59));
        assertEquals(4, data.consecutiveDay);
        assertEquals(0, PersistenceData.getDayInterval(Long.parseLong(store().getItem("PRE_OPEN_APP_TIME"))));
        // A gap of two days resets the streak to 1, and the stored time stays as written until
        // onStop records today.
        long gap = at(-2, 12, 0);
        relaunch("PRE_OPEN_APP_TIME", gap);
        assertEquals(1, data.consecutiveDay);
        assertEquals(String.valueOf(gap), store().getItem("PRE_OPEN_APP_TIME"));
        data.onStop();
        assertEquals(0, PersistenceData.getDayInterval(Long.parseLong(store().getItem("PRE_OPEN_APP_TIME"))));

        // the day after install: the retention event goes once
        long keep2 = keep2Events();
        // An install time of yesterday makes checkNextDayKeep log keep2, and the second call logs
        // nothing more.
        relaunch("FIRST_OPPEN_TIME_01", at(-1, 12, 0));
        data.checkNextDayKeep();
        data.checkNextDayKeep();
        assertEquals(keep2 + 1, keep2Events());
    }

    @Test
    public void agreementAndPermissionTimesAndOnlineVersionCache() throws Exception {
        data.saveRejectUserAgreementTime();
        data.saveRequestPermissionsTime();
        assertFalse(data.isAllowAgainShowUserAgreement() || data.isAllowAgainRequestPermissions());
        // 86401000 ms is one day and one second ago, which is enough for the agreement prompt;
        // permissions need another 86400000 ms, two days in all.
        long dayAgo = System.currentTimeMillis() - 86401000L;
        relaunch("saveRejectUserAgreementTime", dayAgo);
        assertTrue(data.isAllowAgainShowUserAgreement());
        relaunch("saveRequestPermissionsTime", dayAgo);
        assertFalse(data.isAllowAgainRequestPermissions()); // two days for permissions
        relaunch("saveRequestPermissionsTime", dayAgo - 86400000L);
        assertTrue(data.isAllowAgainRequestPermissions());
        data.saveUserAgreementStatus();
        data.saveIsOnlineVersionCache(true);
        // Both saved flags must survive a restart.
        relaunch(null, null);
        assertTrue(data.isConfirmUserAgreement() && data.getIsOnlineVersionCache());
    }

    @Test
    public void historyFavouritesVersionsDurationsAndRating() throws Exception {
        // With an empty game list and no history stored, InitDefaultList has nothing to load.
        DataManager.getInstance().setGameList(new ArrayList<GameInfo>());
        data.InitDefaultList(); // nothing cached yet
        store().setItem("history", JSON.toJSONString(Collections.singletonList(
                new GameRealData("dragoncat", "Dragon Cat", "p", "d", "1.0.0", "1"))));
        data.InitDefaultList();
        assertEquals("1.0.0", DataManager.getInstance().getVersion("dragoncat"));
        // One entry has no id, and the lookup of g must still find type 3.
        DataManager.getInstance().setNavigateList((List) JSON.parseArray("[{\"name\":\"no id\"},{\"id\":\"g\",\"type\":\"3\"}]"));
        assertEquals("3", DataManager.getInstance().getNavigateType("g"));
        // CollectGameOrDisCollect toggles the game: it returns true when it adds it and false when
        // it removes it.
        assertTrue(data.CollectGameOrDisCollect("dragoncat") && data.isGameCollect("dragoncat"));
        assertFalse(data.CollectGameOrDisCollect("dragoncat") || data.isGameCollect("dragoncat"));

        // True for 1.0.1 against a stored 1.0.0 and false for the same version; with no stored
        // version it is false.
        assertFalse(data.isNeedUpdateMinigame("dragoncat", "1.0.1")); // never installed
        data.setGameVersion("dragoncat", "1.0.0");
        assertTrue(data.isNeedUpdateMinigame("dragoncat", "1.0.1") && !data.isNeedUpdateMinigame("dragoncat", "1.0.0"));

        long run = MainTimer.getInstance().getAppRunTime(); // the prompt adds this run's seconds
        assertFalse(data.isShowAppraise(run + 100));
        // Durations add up under Duration: 30 + 700 = 730.
        data.statisticalsDuration(30);
        data.statisticalsDuration(700);
        assertEquals("730", store().getItem("Duration")); // missing counts as 0
        relaunch(null, null);
        // After a restart with 730 stored, the prompt shows for run + 700 and not for run + 800;
        // saving the end state turns it off, even for 0.
        assertTrue(data.isShowAppraise(run + 700) && !data.isShowAppraise(run + 800));
        data.saveAppraiseEndState();
        assertFalse(data.isShowAppraise(0));
    }
}
