package com.obbemex.houseads2.model.ads;

import java.util.List;

/**
 * The settings of CoolingDaysLaunchable (assets/cooling_launch_setting.json): the cooling days
 * before launches count, the launches until the prompt, and the promoted apps.
 */
public class CoolingLaunchSetting {
    private int coolingPeriod;
    private int launch;
    private List<App> appList;

    public int getCoolingPeriod() {
        return coolingPeriod;
    }

    public void setCoolingPeriod(int coolingPeriod) {
        this.coolingPeriod = coolingPeriod;
    }

    public int getLaunch() {
        return launch;
    }

    public void setLaunch(int launch) {
        this.launch = launch;
    }

    public void setAppList(List<App> appList) {
        this.appList = appList;
    }

    @Override
    public String toString() {
        return "CoolingLaunchSetting{" +
                "coolingPeriod=" + coolingPeriod +
                ", launch=" + launch +
                ", appList=" + appList +
                '}';
    }
}
