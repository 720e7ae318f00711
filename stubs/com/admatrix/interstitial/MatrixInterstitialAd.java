package com.admatrix.interstitial;

/**
 * Stand-in for the AdMatrix interstitial (an ad service, not rebuilt here): no ad ever loads, so
 * the menu goes straight on.
 */
public class MatrixInterstitialAd {

    public boolean isAdLoaded() {
        return false;
    }

    public void show() {
    }

    public void reload() {
    }
}
