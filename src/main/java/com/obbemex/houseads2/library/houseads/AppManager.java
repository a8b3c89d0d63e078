/*
 * Holds the house-ad app list loaded by BaseLaunchable and a rotation index persisted in the
 * HOUSE_ADS preferences, so the app to promote advances across launches.
 */
package com.obbemex.houseads2.library.houseads;

import android.content.Context;
import android.content.SharedPreferences;

import com.obbemex.houseads2.library.houseads.base.BaseLaunchable;
import com.obbemex.houseads2.model.ads.App;

import java.util.List;

public class AppManager {

    // Pref for current app index
    public static final String PREF_CURRENT = "current_app_position";

    // Prefs
    private final SharedPreferences mSharePrefs;

    // App list
    private static List<App> appList;
    private static AppManager sAppManager;

    // Singleton
    public static AppManager getInstance(Context context) throws Exception {
        // The first context wins; later calls return the same instance without reloading the list.
        if (sAppManager == null)
            sAppManager = new AppManager(context);
        return sAppManager;
    }

    // Constructor
    public AppManager(Context context) throws Exception {
        mSharePrefs = context.getSharedPreferences("HOUSE_ADS", Context.MODE_PRIVATE);
        appList = BaseLaunchable.loadApps(context);
    }

    public void incrementCurrent() {
        int index = mSharePrefs.getInt(PREF_CURRENT, 0);
        index++;
        // Wraps to the start: with three apps, stored index 2 becomes 3 and is reset to 0.
        if (index >= appList.size()) {
            index = 0;
        }
        mSharePrefs.edit().putInt(PREF_CURRENT, index).commit();
    }

    public App getCurrentApp() {
        int index = mSharePrefs.getInt(PREF_CURRENT, 0);
        // A stored index beyond a shorter list falls back to 0; with an empty list the get below
        // throws IndexOutOfBoundsException.
        if (index >= appList.size()) {
            index = 0;
        }
        return appList.get(index);
    }

    public static List<App> getAppList() {
        return appList;
    }

    @Override
    public String toString() {
        StringBuilder all = new StringBuilder();
        for (App app : appList) {
            all.append(app.toString());
        }
        return all.toString();
    }
}
