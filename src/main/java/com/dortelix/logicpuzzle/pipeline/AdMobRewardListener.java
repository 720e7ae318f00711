/*
 * Forwards two ad callbacks to the game screen: c logs a rewarded event, grants the video reward
 * and signals the ad finished; b marks the video dialog closed.
 */
package com.dortelix.logicpuzzle.pipeline;

class AdMobRewardListener extends com.google.android.gms.ads.a_2 {


    final DorteLixPlay play;

    AdMobRewardListener(DorteLixPlay playActivity) {
        play = playActivity;
    }

    public void c() {
        play.logAdEvent("Hand_Mediation", "AdMob", "rewarded", 1);
        play.rewardCoins();
        play.onAdFinished();

    }

    @Override
    public void b() {
        super.b();
        play.setVideoDialogOpen(false);
    }
}
