package com.obbemex.helpers;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Device class checks.
 */
public class DeviceUtil {

    /**
     * A 7-inch tablet: smallest width from 600dp up to, not including, the 720dp of 10-inch ones.
     */
    public static boolean is7Inch(Context context) {
        Configuration config = context.getResources().getConfiguration();
        return config.smallestScreenWidthDp >= 600 && config.smallestScreenWidthDp < 720;
    }
}
