/*
 * A stand-in for Google Mobile Ads' AdRequest (com.google.android.gms.ads), holding only the members
 * this app calls. It carries no targeting; the stand-in ad views and interstitials accept any request.
 */
package com.google.android.gms.ads;

public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {
        public Builder() {
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
