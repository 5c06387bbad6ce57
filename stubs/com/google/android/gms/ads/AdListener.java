// Stand-in for Google Mobile Ads' AdListener: the callbacks an InterstitialAd reports to.
package com.google.android.gms.ads;

public class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
