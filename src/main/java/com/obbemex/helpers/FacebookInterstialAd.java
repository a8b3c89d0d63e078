/*
 * Wraps the Facebook ads SDK interstitial behind the shared interstitial abstraction, passing each
 * call straight to the SDK object created from the stored activity and ad id.
 */
package com.obbemex.helpers;

import android.app.Activity;

import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

public class FacebookInterstialAd extends IInterstitialAd<InterstitialAd, InterstitialAdListener> {

    public FacebookInterstialAd(Activity activity, String id) {
        super(activity, id);
        interstitial = new InterstitialAd(activity, id);
    }

    @Override
    public boolean isReady() {
        return interstitial.isAdLoaded();
    }

    @Override
    public void load() {
        interstitial.loadAd();
    }

    @Override
    public void show() {
        interstitial.show();
    }

    @Override
    public void reinitializeAndReload() {
        // Builds a fresh SDK object before loading; a listener set on the old object is not
        // carried over, so setListener must be called again.
        interstitial = new InterstitialAd(activity, adId);
        interstitial.loadAd();
    }

    @Override
    public void destroy() {
        interstitial.destroy();
    }

    @Override
    public void setListener(InterstitialAdListener adListener) {
        interstitial.setAdListener(adListener);
    }
}
