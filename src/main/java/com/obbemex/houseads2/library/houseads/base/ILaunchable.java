package com.obbemex.houseads2.library.houseads.base;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A prompt that counts launches in its SharedPreferences and calls back when its settings are met.
 */
public interface ILaunchable {
    void setSharedPreferences(SharedPreferences pref);

    void launch();

    void reset();

    boolean isShown();

    void loadSetting(Context context) throws Exception;

    void setDontShow(boolean isTrue);
}
