package com.obbemex.helpers;

import android.app.Activity;

/**
 * This is an abstraction of the interstitial type
 * {@param T} - type of the interstitial, used by the child classes.
 * {@param K} - interstitial listener
 */
public abstract class IInterstitialAd<T, K> {

    /**
     * Subclasses must assign interstitial in their constructor; every abstract method here
     * operates on it.
     */
    protected Activity activity;
    protected String adId;
    protected T interstitial;

    public IInterstitialAd(Activity activity, String adId) {
        this.activity = activity;
        this.adId = adId;
    }

    public abstract boolean isReady();

    public abstract void load();

    public abstract void show();

    /**
     * Expected to replace interstitial with a new instance and start loading it.
     */
    public abstract void reinitializeAndReload();

    public abstract void destroy();

    public abstract void setListener(K listener);
}
