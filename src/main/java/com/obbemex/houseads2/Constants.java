package com.obbemex.houseads2;

public class Constants {
    /**
     * Returned by Utils.ResourcesHelper.getStringResourceByName when no string of that name
     * exists; BaseLaunchable drops an app whose name gives it.
     */
    public static final String NOT_AVAILABLE = "NOT_AVAILABLE";
}
