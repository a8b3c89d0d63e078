package com.obbemex.passwalletfree;

import com.google.android.gms.ads.AdListener;

/**
 * An AdListener that shows the usage ad once it has loaded.
 */
class UsageAdListener extends AdListener {
    /**
     * Shows the fragment's usage interstitial as soon as it has finished loading.
     */
    final MainFragment mainFragment;
    UsageAdListener(MainFragment mainFragment) {
        this.mainFragment = mainFragment;
    }

    /**
     * Expects mInterstitialAdUsage to already exist when this callback fires.
     */
    @Override
    public void onAdLoaded() {
    	mainFragment.mInterstitialAdUsage.show();    
    	}
}
