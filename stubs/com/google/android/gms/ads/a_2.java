package com.google.android.gms.ads;

/**
 * Stand-in for the AdMob rewarded-video listener base class (an ad service, not rebuilt here),
 * under the name the game's code extends. b() is the ad-closed callback.
 */
public abstract class a_2 {

    public void b() {
    }
}
