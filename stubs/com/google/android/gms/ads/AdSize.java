/*
 * A stand-in for Google Mobile Ads' AdSize (com.google.android.gms.ads): a width and height in dp,
 * with the one predefined size this app uses.
 */
package com.google.android.gms.ads;

public final class AdSize {

    public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250);

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
