package com.obbemex.houseads2.model.ads;

import java.util.List;

/**
 * The settings of TimerLaunchable (assets/timer_setting.json): days and launches until the
 * prompt, the number of times it may be shown, and the promoted apps.
 */
public class DaysLaunchSetting {
    private int days;
    private int launch;
    private int limit;
    private List<App> appList;

    public int getDays() {
        return days;
    }

    public void setDays(int days) {
        this.days = days;
    }

    public int getLaunch() {
        return launch;
    }

    public void setLaunch(int launch) {
        this.launch = launch;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setAppList(List<App> appList) {
        this.appList = appList;
    }
}
