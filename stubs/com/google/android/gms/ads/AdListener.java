/*
 * A stand-in for Google Mobile Ads' AdListener (com.google.android.gms.ads): the callbacks the
 * stand-in AdView and InterstitialAd report through. Every callback does nothing unless overridden.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }
}
