/*
 * A stand-in for Facebook Audience Network's AdError (com.facebook.ads): the type of an
 * InterstitialAdListener.onError argument. The stand-in ads never fail, so none is ever made.
 */
package com.facebook.ads;

public class AdError {
}
