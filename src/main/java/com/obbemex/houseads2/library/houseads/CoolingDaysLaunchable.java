/*
 * Decides when to prompt the user with a house ad: after a cooling period counted from the first
 * recorded launch, every Nth launch calls the registered Callbacks.onShow. The period in days and
 * the launch count come from the cooling_launch_setting.json asset, read in the constructor. The
 * first-launch time, launch counter and opt-out flag persist in the cooling_launchable
 * preferences. setCallbacks must be called before launch().
 */
package com.obbemex.houseads2.library.houseads;

import android.content.Context;
import android.content.SharedPreferences;

import com.obbemex.houseads2.library.houseads.base.BaseLaunchable;
import com.obbemex.houseads2.library.houseads.base.BaseLauncherCallback;
import com.obbemex.houseads2.library.houseads.base.ILaunchable;
import com.obbemex.houseads2.model.ads.CoolingLaunchSetting;
import com.obbemex.library.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class CoolingDaysLaunchable extends BaseLaunchable implements ILaunchable {

    // Preference keys
    public final static String PREFS_LAUNCH_COUNT = "launch_count";
    public final static String PREFS_DATE_LAUNCHED = "date_first_launch";
    public final static String PREFS_DONT_SHOW_AGAIN = "dont_show_again";

    // Objects
    private SharedPreferences prefs;
    private Callbacks mCallbacks;
    private CoolingLaunchSetting launchSetting = new CoolingLaunchSetting();

    private int daysBeforeCountingStart;
    private int launchesUntilPrompt;

    // JSON Constants
    public static final String LAUNCH_SETTING = "launchSetting";
    public static final String COOLING_DAYS = "daysBeforeCountingStart";
    public static final String LAUNCHES = "launches";

    ///////////////////////////////////////////////////////////////
    // Getters / Setters
    ///////////////////////////////////////////////////////////////
    public CoolingLaunchSetting getLaunchSetting() {
        return launchSetting;
    }

    public void setLaunchSetting(CoolingLaunchSetting launchSetting) {
        this.launchSetting = launchSetting;
    }

    /**
     * Replaces the preferences opened in the constructor; every later read and write of the
     * counters uses the new store.
     */
    @Override
    public void setSharedPreferences(SharedPreferences pref) {
        this.prefs = pref;
    }
    ///////////////////////////////////////////////////////////////
    // ILaunchable Implementation
    ///////////////////////////////////////////////////////////////

    // Constructor
    public CoolingDaysLaunchable(Context context) throws Exception {
        prefs = context.getSharedPreferences("cooling_launchable", Context.MODE_PRIVATE);

        // Load Launch Setting
        loadSetting(context);
    }

    public void setCallbacks(Callbacks callbacks) {
        mCallbacks = callbacks;
    }

    @Override
    public void launch() {
        if (mCallbacks == null) {
            throw new NullPointerException("Must set Callbacks");
        }
        launch(System.currentTimeMillis());
    }

    /**
     * Takes the clock as a parameter, so a fixed time can be passed in place of the system time.
     */
    public void launch(long currentTime) {
        // Skip if the user opted out
        if (prefs.getBoolean(PREFS_DONT_SHOW_AGAIN, false)) {
            return;
        }
        SharedPreferences.Editor editor = prefs.edit();

        // Get date of first launch
        Long date_firstLaunch = prefs.getLong(PREFS_DATE_LAUNCHED, 0);

        // If it is the first launch, save the date in shared preferences.
        if (date_firstLaunch == 0) {
            // A stored 0 means no first launch yet, so the current time is recorded once and reset
            // never clears it.
            date_firstLaunch = currentTime;
            editor.putLong(PREFS_DATE_LAUNCHED, date_firstLaunch);
        }
        editor.commit();

        // Wait at least n days before opening
        if (currentTime >= (date_firstLaunch + (daysBeforeCountingStart * 24L * 60 * 60 * 1000))) {
            // Increment the launch counter
            long launch_count = prefs.getLong(PREFS_LAUNCH_COUNT, 0);
            // Reached only once currentTime is at least the first launch plus the cooling days in
            // milliseconds, with the 24L factor keeping that product in long arithmetic; with 3
            // cooling days, launches on days 0 to 2 never count.
            launch_count++;
            editor.putLong(PREFS_LAUNCH_COUNT, launch_count).commit();

            // Wait at least n launches before opening
            if (launch_count >= launchesUntilPrompt) {
                // With 5 launches required, the fifth counted launch clears the counter before
                // onShow, so the next prompt comes after five more launches; the first-launch date
                // is kept, so no new cooling period starts.
                reset();
                mCallbacks.onShow(this);
            }
        }
    }

    @Override
    public void reset() {
        prefs.edit().remove(PREFS_LAUNCH_COUNT).commit();
    }

    @Override
    public boolean isShown() {
        // Reports the opt-out flag, not whether a prompt has appeared.
        return prefs.getBoolean(PREFS_DONT_SHOW_AGAIN, false);
    }

    @Override
    public void loadSetting(Context context) throws Exception {
        String jsonString = Utils.AssetsHelper.getStringFromAsset(context, "cooling_launch_setting.json");
        JSONObject json = new JSONObject(jsonString);
        // getJSONObject and getInt throw JSONException when a key is missing or not a number, and
        // the constructor passes it on.
        JSONObject launchSettingObj = json.getJSONObject(LAUNCH_SETTING);
        int coolingDays = launchSettingObj.getInt(COOLING_DAYS);
        int launches = launchSettingObj.getInt(LAUNCHES);
        launchSetting.setCoolingPeriod(coolingDays);
        launchSetting.setLaunch(launches);
        launchSetting.setAppList(loadApps(context));

        daysBeforeCountingStart = launchSetting.getCoolingPeriod();
        launchesUntilPrompt = launchSetting.getLaunch();
    }

    @Override
    public void setDontShow(boolean isTrue) {
        // Setting true makes every later launch return at once, before touching the counters.
        prefs.edit().putBoolean(PREFS_DONT_SHOW_AGAIN, isTrue).commit();
    }

    @Override
    public String toString() {
        // Formats the first-launch time with the default pattern; when none is stored it formats
        // the epoch time 0.
        return "CoolingDaysLaunchable{" +
                "launchSetting=" + launchSetting +
                ", daysBeforeCountingStart=" + daysBeforeCountingStart +
                ", launchesUntilPrompt=" + launchesUntilPrompt +
                ", dateFirstLaunch=" + new SimpleDateFormat().format(new Date(prefs.getLong(PREFS_DATE_LAUNCHED, 0))) +
                ", launchCount =" + prefs.getLong(PREFS_LAUNCH_COUNT, 0) +
                '}';
    }


    ///////////////////////////////////////////////////////////////
    // Callback
    ///////////////////////////////////////////////////////////////

    public interface Callbacks extends BaseLauncherCallback<CoolingDaysLaunchable> {
        /**
         * Called on the thread that calls launch, after the counter is cleared.
         */
        void onShow(CoolingDaysLaunchable launcher);
    }

}
