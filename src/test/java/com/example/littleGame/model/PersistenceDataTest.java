package com.example.littleGame.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.example.littleGame.TestStorage;
import com.example.littleGame.operation.MainTimer;
import com.example.littleGame.utils.LocalStorageHelp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

/** PersistenceData's flags as the app's start (setContext) and the jobs set them. */
@RunWith(RobolectricTestRunner.class)
public class PersistenceDataTest {
    private PersistenceData data;

    @Before
    public void cleanStart() throws Exception {
        data = TestStorage.reset();
        DataManager.getInstance().setGameList(new ArrayList<GameInfo>());
    }

    private static LocalStorageHelp store() {
        return LocalStorageHelp.getInstance(RuntimeEnvironment.getApplication());
    }

    private static long at(int daysFromToday, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, daysFromToday);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        return c.getTimeInMillis();
    }

    private void relaunch() throws Exception {
        TestStorage.setStatic(PersistenceData.class, "instance", null);
        data = PersistenceData.getInstance();
        data.setContext(RuntimeEnvironment.getApplication());
    }

    @Test
    public void startCountsOpensAndKeepsTheInstallTime() throws Exception {
        assertEquals("1", store().getItem("AppOpenCount"));
        assertTrue(data.isNewuser());
        assertTrue(data.isNewUserWithTime());
        long installed = data.getApkInstallMillis();
        assertTrue(Math.abs(System.currentTimeMillis() - installed) < 60000);
        store().setItem("HAIWAI_AD_SHOW", "1");
        relaunch();
        assertEquals("2", store().getItem("AppOpenCount"));
        assertFalse(data.isNewuser());
        assertEquals(installed, data.getApkInstallMillis());
        assertFalse(data.isShowedAdFlage()); // reset on every start
    }

    @Test
    public void newDayFlagFollowsCalendarDays() throws Exception {
        assertTrue(data.isNewDay()); // first use seeds the flag
        assertFalse(data.isNewDay());
        store().setItem("TIME_DAY_FLAG", String.valueOf(at(-1, 23, 59)));
        assertTrue(data.isNewDay());
        assertTrue(data.isNewDay()); // stays until updated
        data.updateDayTimeFlag();
        assertFalse(data.isNewDay());

        assertEquals(1, PersistenceData.getDayInterval(at(0, 0, 10), at(-1, 23, 50)));
        assertEquals(0, PersistenceData.getDayInterval(at(0, 23, 50), at(0, 0, 10)));
        assertEquals(-2, PersistenceData.getDayInterval(at(-2, 12, 0), at(0, 12, 0)));

        assertFalse(data.isShowBMatrixDialog()); // installed today
        store().setItem("FIRST_OPPEN_TIME_01", String.valueOf(at(-1, 12, 0)));
        store().setItem("TIME_DAY_FLAG", String.valueOf(at(-1, 12, 0)));
        assertTrue(data.isShowBMatrixDialog());
    }

    @Test
    public void consecutiveDaysGrowOnNextDayAndResetAfterAGap() throws Exception {
        assertEquals(1, data.consecutiveDay);
        long launch = Long.parseLong(store().getItem("PRE_OPEN_APP_TIME"));

        relaunch(); // same day
        assertEquals(1, data.consecutiveDay);

        store().setItem("PRE_OPEN_APP_TIME", String.valueOf(at(-1, 23, 59)));
        store().setItem("consecutiveDay", "3");
        relaunch();
        assertEquals(4, data.consecutiveDay);
        assertEquals("4", store().getItem("consecutiveDay"));
        assertTrue(Long.parseLong(store().getItem("PRE_OPEN_APP_TIME")) >= launch);

        String twoDaysAgo = String.valueOf(at(-2, 12, 0));
        store().setItem("PRE_OPEN_APP_TIME", twoDaysAgo);
        relaunch();
        assertEquals(1, data.consecutiveDay);
        assertEquals(twoDaysAgo, store().getItem("PRE_OPEN_APP_TIME"));
        data.onStop();
        assertTrue(Long.parseLong(store().getItem("PRE_OPEN_APP_TIME")) >= launch);
    }

    @Test
    public void agreementAndPermissionTimesBlockForADayAndTwoDays() throws Exception {
        assertTrue(data.isAllowAgainShowUserAgreement());
        assertFalse(data.isConfirmUserAgreement());
        data.saveRejectUserAgreementTime();
        assertFalse(data.isAllowAgainShowUserAgreement());
        store().setItem("saveRejectUserAgreementTime", String.valueOf(System.currentTimeMillis() - 86400000L - 1000));
        assertTrue(data.isAllowAgainShowUserAgreement());
        data.saveUserAgreementStaus();
        assertTrue(data.isConfirmUserAgreement());

        data.saveRequestPermissionsTime();
        assertFalse(data.isAllowAgainRequestPermissions());
        store().setItem("saveRequestPermissionsTime", String.valueOf(System.currentTimeMillis() - 86400000L - 1000));
        assertFalse(data.isAllowAgainRequestPermissions());
        store().setItem("saveRequestPermissionsTime", String.valueOf(System.currentTimeMillis() - 2 * 86400000L - 1000));
        assertTrue(data.isAllowAgainRequestPermissions());
    }

    @Test
    public void onlineVersionCacheHistoryAndFavourites() throws Exception {
        assertFalse(data.getIsOnlineVersionCache());
        data.saveIsOnlineVersionCache(true);
        assertTrue(data.getIsOnlineVersionCache());
        relaunch(); // the next start reads it from the store
        assertTrue(data.getIsOnlineVersionCache());

        assertFalse(data.isGameCollect("dragoncat"));
        DataManager.getInstance().addGameInfo(new GameInfo("dragoncat", "Dragon Cat", "pic", "down", "1.0.0"));
        assertTrue(data.CollectGameOrDisCollect("dragoncat"));
        assertTrue(data.isGameCollect("dragoncat"));
        assertFalse(data.CollectGameOrDisCollect("dragoncat"));
        assertFalse(data.isGameCollect("dragoncat"));

        DataManager.getInstance().setGameList(new ArrayList<GameInfo>());
        store().setItem("history", JSON.toJSONString(Arrays.asList(
                new GameRealData("airport_yy", "Airport", "p", "d", "1.0.3", "1"))));
        data.InitDefaultList();
        assertEquals("1.0.3", DataManager.getInstance().getVersion("airport_yy"));
    }

    @Test
    public void gameVersionsDecideTheUpdateCheck() throws Exception {
        assertFalse(data.isNeedUpdateMinigame("dragoncat", "1.0.0")); // never installed
        data.setGameVersion("dragoncat", "1.0.0");
        assertEquals("1.0.0", data.getGameVersion("dragoncat"));
        assertFalse(data.isNeedUpdateMinigame("dragoncat", "1.0.0"));
        assertTrue(data.isNeedUpdateMinigame("dragoncat", "1.0.1"));
        assertFalse(data.isNeedUpdateMinigame("dragoncat", null));
        assertNull(data.getGameVersion("airport_yy"));
    }

    @Test
    public void durationsAndTheRatingPrompt() throws Exception {
        long run = MainTimer.getInstance().getAppRunTime(); // the prompt adds this run's seconds
        assertFalse(data.isShowAppraise(run + 100)); // nothing played yet
        data.statisticalsDuration(30);
        assertEquals("29", store().getItem("Duration")); // a missing Duration counts as -1
        data.statisticalsDuration(700);
        assertEquals("729", store().getItem("Duration"));
        relaunch();
        assertTrue(data.isShowAppraise(run + 700));
        assertFalse(data.isShowAppraise(run + 800));
        data.saveAooraiseEndState();
        assertFalse(data.isShowAppraise(0));
        assertFalse(data.isShowAppraise());
    }
}
