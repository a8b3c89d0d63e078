/*
 * Decides when to prompt with a house ad once both a launch count and a number of days since the
 * first recorded launch are reached; it then calls Callbacks.onShow and starts both counts over.
 * Thresholds and a show limit come from the timer_setting.json asset, read in the constructor. The
 * counter, first-launch time, opt-out flag and number of prompts shown persist in the
 * timer_launchable preferences. setCallbacks must be called before launch().
 */
package com.obbemex.houseads2.library.houseads;

import android.content.Context;
import android.content.SharedPreferences;

import com.obbemex.houseads2.library.houseads.base.BaseLaunchable;
import com.obbemex.houseads2.library.houseads.base.BaseLauncherCallback;
import com.obbemex.houseads2.library.houseads.base.ILaunchable;
import com.obbemex.houseads2.model.ads.DaysLaunchSetting;
import com.obbemex.library.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class TimerLaunchable extends BaseLaunchable implements ILaunchable {

    // Shared Preference Keys
    public final static String PREFS_LAUNCH_COUNT = "launch_count";
    public final static String PREFS_DATE_LAUNCHED = "date_first_launch";
    public final static String PREFS_DONT_SHOW_AGAIN = "dont_show_again";
    public final static String PREFS_SHOW_COUNT = "show_count";

    // Shared Preference
    private SharedPreferences prefs;

    // Callbacks
    private Callbacks mCallbacks;

    // Launch Setting
    private DaysLaunchSetting launchSetting = new DaysLaunchSetting();

    // Criteria
    private int daysUntilPrompt;
    private int launchesUntilPrompt;
    /**
     * Cap on prompts from the asset; launch itself never reads it, and only isShowLimit compares
     * it with the stored show count.
     */
    private int limit;

    // Json Constants
    public static final String LAUNCH_SETTING = "launchSetting";
    public static final String DAYS = "days";
    public static final String LAUNCHES = "launches";
    public static final String LIMIT = "limit";


    ///////////////////////////////////////////////////////////////
    // Getters / Setters
    ///////////////////////////////////////////////////////////////
    public DaysLaunchSetting getLaunchSetting() {
        return launchSetting;
    }

    public int getLimit() {
        return limit;
    }

    public boolean isShowLimit() throws Exception {
        // Throws for a limit of zero or less; with limit 3, it turns true once three prompts have
        // been counted.
        if (limit <= 0) throw new Exception("Limit value cannot be smaller than 0");
        return getShowCount() >= limit;
    }

    @Override
    public void setSharedPreferences(SharedPreferences pref) {
        this.prefs = pref;
    }
    ///////////////////////////////////////////////////////////////
    // Launchable Implementation
    ///////////////////////////////////////////////////////////////

    // Constructor
    public TimerLaunchable(Context context) throws Exception {
        prefs = context.getSharedPreferences("timer_launchable", Context.MODE_PRIVATE);
        loadSetting(context);
    }

    public void setCallbacks(Callbacks callbacks) {
        mCallbacks = callbacks;
    }

    @Override
    public void launch() {
        if (mCallbacks == null) {
            throw new NullPointerException("Callbacks must be set");
        }
        launch(System.currentTimeMillis());
    }

    /**
     * Takes the clock as a parameter so a fixed time can be supplied.
     */
    public void launch(long currentTime) {
        if (prefs.getBoolean(PREFS_DONT_SHOW_AGAIN, false)) {
            return;
        }

        // Initialize Editor
        SharedPreferences.Editor editor = prefs.edit();

        // Increment launch counter
        long launch_count = prefs.getLong(PREFS_LAUNCH_COUNT, 0) + 1;
        // Every launch that is not opted out is counted, including those before the day threshold.
        editor.putLong(PREFS_LAUNCH_COUNT, launch_count);

        // Get date of first launch
        Long date_firstLaunch = prefs.getLong(PREFS_DATE_LAUNCHED, 0);
        // A stored 0 means no first launch is recorded, either initially or after reset, so the
        // day window restarts at this launch.
        if (date_firstLaunch == 0) {
            date_firstLaunch = currentTime;
            editor.putLong(PREFS_DATE_LAUNCHED, date_firstLaunch);
        }
        editor.commit();

        // Wait at least n launches and n days before opening
        boolean condition1 = launch_count >= launchesUntilPrompt;
        // The 24L factor keeps the millisecond product in long arithmetic. Example with 3 launches
        // and 2 days: launches 1 to 3 on day 0 meet only the count, so the first launch at or
        // after day 2 shows the prompt.
        boolean condition2 = currentTime >= (date_firstLaunch + (daysUntilPrompt * 24L * 60 * 60 * 1000));
        if (condition1 && condition2) {
            // Clears both the counter and the first-launch date, so the next prompt needs another
            // full set of launches and days, measured from the next launch.
            reset();

            int showCount = prefs.getInt(PREFS_SHOW_COUNT, 0);
            // Incremented before onShow, so getShowCount already includes the prompt being shown.
            editor.putInt(PREFS_SHOW_COUNT, ++showCount).commit();
            mCallbacks.onShow(this);
        }
    }

    @Override
    public void reset() {
        prefs.edit().remove(PREFS_LAUNCH_COUNT).remove(PREFS_DATE_LAUNCHED).commit();
    }

    @Override
    public boolean isShown() {
        // Reports the opt-out flag, not whether a prompt has appeared.
        return prefs.getBoolean(PREFS_DONT_SHOW_AGAIN, false);
    }

    @Override
    public void loadSetting(Context context) throws Exception {
        String jsonString = Utils.AssetsHelper.getStringFromAsset(context, "timer_setting.json");
        JSONObject json = new JSONObject(jsonString);
        // Missing keys or non-numeric values throw JSONException out of the constructor.
        JSONObject launchSettingObj = json.getJSONObject(LAUNCH_SETTING);
        int days = launchSettingObj.getInt(DAYS);
        int launches = launchSettingObj.getInt(LAUNCHES);
        int limit = launchSettingObj.getInt(LIMIT);
        launchSetting.setLimit(limit);
        launchSetting.setDays(days);
        launchSetting.setLaunch(launches);
        launchSetting.setAppList(loadApps(context));

        this.launchesUntilPrompt = launchSetting.getLaunch();
        this.daysUntilPrompt = launchSetting.getDays();
        this.limit = launchSetting.getLimit();
    }

    @Override
    public void setDontShow(boolean isTrue) {
        // Setting true makes every later launch return before counting.
        prefs.edit().putBoolean(PREFS_DONT_SHOW_AGAIN, isTrue).commit();
    }

    public int getShowCount() {
        return prefs.getInt(PREFS_SHOW_COUNT, 0);
    }

    @Override
    public String toString() {
        // When no first launch is stored, the current time is formatted instead.
        return "TimerLaunchable{" +
                "\nlaunchesUntilPrompt=" + launchesUntilPrompt +
                "\n, daysUntilPrompt=" + daysUntilPrompt +
                "\n, limit=" + limit +
                "\n, firstLaunch=" + new SimpleDateFormat().format(new Date(prefs.getLong(PREFS_DATE_LAUNCHED, System.currentTimeMillis()))) +
                "\n, launchCount="+prefs.getLong(PREFS_LAUNCH_COUNT, 0) +
                "}";
    }

    ///////////////////////////////////////////////////////////////
    // Callback
    ///////////////////////////////////////////////////////////////

    public interface Callbacks extends BaseLauncherCallback<TimerLaunchable> {
        /**
         * Called on the thread that calls launch, after reset and the show-count update.
         */
        void onShow(TimerLaunchable launcher);
    }

}
