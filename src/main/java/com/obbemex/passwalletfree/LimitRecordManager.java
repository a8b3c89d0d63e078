/*
 * Keeps app counters and flags in the private preferences file SHARE_PREFERENCES, reached through
 * a lazily created singleton. The record count and the standout tap count are both capped at 1,
 * and isLimit and isLimitShowStandoutWin report whether that cap was reached. resetRecordLimit
 * sets the record count back to 0; the first-time and modified-record flags are plain booleans
 * that default to false.
 */
package com.obbemex.passwalletfree;

import android.content.Context;
import android.content.SharedPreferences;

public class LimitRecordManager {

    private static final String SP_NAME = "SHARE_PREFERENCES";
    private static final String KEY_COUNT = "RECORD_COUNT";
    private static final String KEY_IS_MODIFIED_RECORD = "KEY_IS_MODIFIED_RECORD";
    private static final String KEY_OVER_FIRST_TIME = "IS_OVER_FIRST_TIME";
    private static final String KEY_STANDOUT_WIN_TAP_TIME = "KEY_STANDOUT_WIN_TAP_TIME";

    /**
     * Created on the first getInstance call with that caller's context and reused afterwards;
     * contexts passed to later calls are not used.
     */
    private static LimitRecordManager limitRecordManager;
    private SharedPreferences mSharedPreferences;

    public static LimitRecordManager getInstance(Context context) {
        if (limitRecordManager == null) {
            limitRecordManager = new LimitRecordManager(context);
        }

        return limitRecordManager;
    }

    /**
     * The constructor is public, so an instance made directly reads the same preferences file as
     * the singleton.
     */
    public LimitRecordManager(Context context) {

        mSharedPreferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);

    }

    public boolean isLimit() {
        int count = mSharedPreferences.getInt(KEY_COUNT, 0);
        return count == 1;
    }

    public void resetRecordLimit() {
        mSharedPreferences.edit().putInt(KEY_COUNT, 0).commit();
    }


    /**
     * A count of 0 becomes 1; at 1 nothing is written, so any number of calls leaves it at 1.
     */
    public void increaseCount() {
        int count = mSharedPreferences.getInt(KEY_COUNT, 0);
        if (count < 1) {
            count = count + 1;
            mSharedPreferences.edit().putInt(KEY_COUNT, count).commit();
        }
    }


    public boolean isOverFirstTime() {
        boolean isOverFirstTime = mSharedPreferences.getBoolean(KEY_OVER_FIRST_TIME, false);
        return isOverFirstTime;
    }

    public void setOverFirstTime() {
        mSharedPreferences.edit().putBoolean(KEY_OVER_FIRST_TIME, true).commit();
    }


    public boolean isModifiedRecord() {
        boolean isModifiedRecord = mSharedPreferences.getBoolean(KEY_IS_MODIFIED_RECORD, false);
        return isModifiedRecord;
    }

    public void resetModifiedRecord() {
        mSharedPreferences.edit().putBoolean(KEY_IS_MODIFIED_RECORD, false).commit();
    }

    public void setModifiedRecord() {
        mSharedPreferences.edit().putBoolean(KEY_IS_MODIFIED_RECORD, true).commit();
    }


    public boolean isLimitShowStandoutWin() {
        int tapTime = mSharedPreferences.getInt(KEY_STANDOUT_WIN_TAP_TIME, 0);
        return tapTime == 1;
    }

    /**
     * Unlike increaseCount, a count already at 1 is written again as 1, which leaves the stored
     * value the same.
     */
    public void increaseStandoutWinTapTime() {
        int tapTime = mSharedPreferences.getInt(KEY_STANDOUT_WIN_TAP_TIME, 0);
        if (tapTime < 1) {
            tapTime = tapTime + 1;
            mSharedPreferences.edit().putInt(KEY_STANDOUT_WIN_TAP_TIME, tapTime).commit();
        }else {
            mSharedPreferences.edit().putInt(KEY_STANDOUT_WIN_TAP_TIME, 1).commit();
        }
    }

}
