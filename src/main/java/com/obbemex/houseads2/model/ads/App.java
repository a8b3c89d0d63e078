/*
 * Immutable holder for one promoted app: the constructor sets all six fields and only getters
 * follow. getDescription returns the shortDesc field, and toString prints every field.
 */
package com.obbemex.houseads2.model.ads;

/**
 * One promoted app of assets/app_list.json, with its name, description and drawables resolved
 * from the resources named by its tag.
 */
public class App {
    private String packageName;
    private String name;
    private String shortDesc;
    /**
     * logo and feature are drawable resource ids, not images; getLogo hands back the id for the
     * caller to load.
     */
    private int logo;
    private int feature;
    private boolean isShow;

    public App(String packageName, String name, String shortDesc, int logo, int feature, boolean isShow) {
        this.packageName = packageName;
        this.name = name;
        this.shortDesc = shortDesc;
        this.logo = logo;
        this.feature = feature;
        this.isShow = isShow;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return shortDesc;
    }

    public int getLogo() {
        return logo;
    }

    @Override
    public String toString() {
        return "App{" +
                "packageName='" + packageName + '\'' +
                ", name='" + name + '\'' +
                ", shortDesc='" + shortDesc + '\'' +
                ", logo=" + logo +
                ", feature=" + feature +
                ", isShow=" + isShow +
                '}';
    }
}
