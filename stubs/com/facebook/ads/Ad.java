/*
 * A stand-in for Facebook Audience Network's Ad interface (com.facebook.ads): the type its listener
 * callbacks name.
 */
package com.facebook.ads;

public interface Ad {
}
