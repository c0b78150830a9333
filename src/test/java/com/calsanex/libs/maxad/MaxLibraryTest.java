package com.calsanex.libs.maxad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.applovin.mediation.MaxError;
import com.calsanex.libs.maxad.util.LocalStorageHelp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import wendu.dsbridge.CompletionHandler;

@RunWith(RobolectricTestRunner.class)
public class MaxLibraryTest {

    /** A load that fails before any network is asked carries no waterfall; the caller gets -1. */
    @Test
    public void rewardedLoadFailureAnswersMinusOne() {
        List<String> answers = new ArrayList<>();
        RewardVideoAd video = new RewardVideoAd(null);
        video.setHandle(new CompletionHandler<String>() {
            public void complete(String value) { answers.add(value); }
            public void complete() {}
            public void setProgressData(String value) {}
        });
        video.adListener.onAdLoadFailed("video", new MaxError("No network"));
        assertEquals("[-1]", answers.toString());
    }

    /** Each user of a game keeps a table in the game's file; the same ids keep the open store. */
    @Test
    public void storeKeepsEachUsersTableAndTheOpenStore() {
        android.content.Context c = RuntimeEnvironment.getApplication();
        LocalStorageHelp.getInstance(c, "g1", "u1").setItem("k", "1");
        LocalStorageHelp second = LocalStorageHelp.getInstance(c, "g1", "u2");
        second.setItem("k", "2");
        assertSame(second, LocalStorageHelp.getInstance(c, new String("g1"), new String("u2")));
        assertEquals("2", second.getItem("k"));
        assertEquals("1", LocalStorageHelp.getInstance(c, "g1", "u1").getItem("k"));
    }
}
