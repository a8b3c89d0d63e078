/*
 * A stand-in for Facebook Audience Network's InterstitialAdListener (com.facebook.ads): the callbacks
 * the stand-in InterstitialAd reports through.
 */
package com.facebook.ads;

public interface InterstitialAdListener {

    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);

    void onError(Ad ad, AdError error);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);
}
