/*
 * Stores one-time flags and the first-open time as strings in the default LocalStorageHelp store,
 * and works out new-user status from the first-open day. A flag counts as set when its key holds
 * any non-empty string, and the save methods write 1. setContext must run before any other
 * instance method, because each of those passes mContext to LocalStorageHelp.getInstance, which
 * calls getApplicationContext on it.
 */
package com.calsanex.libs.maxad.util;

import android.content.Context;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PersistenceData {
    private static PersistenceData instance;

    private Context mContext;

    public static synchronized PersistenceData getInstance() {
        if (instance == null) {
            instance = new PersistenceData();
        }
        return instance;
    }

    public void setContext(Context context) {
        this.mContext = context.getApplicationContext();
    }

    /**
     * 保存首次广告展示
     */
    public void saveFirstShowAdFlag() {
        LocalStorageHelp.getInstance(mContext).setItem("FIRST_SHOWAD", "1");
    }

    /**
     * True while FIRST_SHOWAD is absent or empty, that is, until saveFirstShowAdFlag has run for
     * this storage user. The other isAllow methods follow the same pattern with their own keys.
     */
    public boolean isAllowSendFirstShowAdEvent() {
        return TextUtils.isEmpty(LocalStorageHelp.getInstance(mContext).getItem("FIRST_SHOWAD"));
    }

    public void saveFirstClickAdFlag() {
        LocalStorageHelp.getInstance(mContext).setItem("FIRST_CLICKAD", "1");
    }

    public boolean isAllowSendFirstClickAdEvent() {
        return TextUtils.isEmpty(LocalStorageHelp.getInstance(mContext).getItem("FIRST_CLICKAD"));
    }

    public void saveFirstShowChapFlag() {
        LocalStorageHelp.getInstance(mContext).setItem("FIRST_SHOW_CHAP", "1");
    }

    public boolean isAllowSendFirstShowChapEvent() {
        return TextUtils.isEmpty(LocalStorageHelp.getInstance(mContext).getItem("FIRST_SHOW_CHAP"));
    }

    public boolean isNewUserWithTime() {
        // True only on the calendar day of the first open. The very first call records the current
        // time as the first open, so it returns true.
        return getDayIntervalWithAppInstallTime() == 0;
    }

    public static int getDayIntervalWithAppInstallTime() {
        long curTime = System.currentTimeMillis();
        long startTime = PersistenceData.getInstance().getApkInstallMillis();
        return getDayInterval(curTime, startTime);
    }


    /**
     * Parses yyyy-MM-dd HH:mm:ss in the default time zone. An unparseable string leaves date at
     * the current time, so the result falls back to now.
     */
    public static long timeToStamp(String timers) {
        Date date = new Date();
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            date = sdf.parse(timers);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return date.getTime();
    }

    public static boolean isNeedSendKochavaEvent() {
        // True only when the recorded first open is strictly later than the fixed cutoff that
        // timeToStamp parses below.
        long startTime = PersistenceData.getInstance().getApkInstallMillis();
        long time1 = timeToStamp("2023-05-08 00:00:00");
        return startTime > time1;
    }

    public static int getDayInterval(long curTime, long startTime) {
        // Both instants are cut to local midnight by formatting and reparsing as yyyyMMdd, so only
        // calendar days count. Example: 23:59 on one day and 00:01 on the next give 1. The result
        // is negative when curTime falls on an earlier day, and 0 if reparsing fails.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
        Date beginDate = new Date(startTime);
        Date endDate = new Date(curTime);
        Date fromDate;
        Date toDate;
        try {
            fromDate = simpleDateFormat.parse(simpleDateFormat.format(beginDate));
            toDate = simpleDateFormat.parse(simpleDateFormat.format(endDate));
        } catch (Exception e) {
            return 0;
        }

        // 1000 * 60 * 60 * 24 = 86,400,000 ms per day.
        // Rounded, since a day across a daylight-saving change is an hour short or long.
        return (int) Math.round((toDate.getTime() - fromDate.getTime()) / (1000.0 * 60 * 60 * 24));
    }

    /**
     * With no stored value, the current time is saved as the first-open time and returned.
     * Otherwise the stored string is parsed, and a non-numeric value makes Long.parseLong throw
     * NumberFormatException.
     */
    public long getApkInstallMillis() {
        long result = 0;
        LocalStorageHelp localStorageHelp = LocalStorageHelp.getInstance(mContext);
        String dateTime = localStorageHelp.getItem("FIRST_OPPEN_TIME_01");
        if (TextUtils.isEmpty(dateTime)) {
            localStorageHelp.setItem("FIRST_OPPEN_TIME_01", "" + System.currentTimeMillis());
            result = System.currentTimeMillis();
        } else {
            result = Long.parseLong(dateTime);
        }
        return result;
    }

    public void saveAdShowFlag(){
        LocalStorageHelp.getInstance(mContext).setItem("HAIWAI_AD_SHOW", "1");
    }

    public boolean isGetUserAgeed() {
        // True once saveGetUserAgeStatus has stored its flag for this storage user.
        return !TextUtils.isEmpty(LocalStorageHelp.getInstance(mContext).getItem("ISGETUSERAGEED"));
    }

    public void saveGetUserAgeStatus() {
        LocalStorageHelp.getInstance(mContext).setItem("ISGETUSERAGEED", "1");
    }

    //保存年龄限制用户状态
    public void saveAgeRestrictedUserStatus() {
        LocalStorageHelp.getInstance(mContext).setItem("AgeRestrictedUserStatus", "1");
    }
}
