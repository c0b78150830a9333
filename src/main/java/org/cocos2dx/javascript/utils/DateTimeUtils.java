package org.cocos2dx.javascript.utils;

import com.example.littleGame.model.PersistenceData;

public class DateTimeUtils {

    /**
     * Calendar days from startMillis to endMillis in local time: 0 on the same day, 1 on the next.
     */
    public static int DateDifference(long startMillis, long endMillis) {
        return PersistenceData.getDayInterval(endMillis, startMillis);
    }
}
