package com.unity3d.ads;

import android.app.Activity;

import com.unity3d.ads.properties.SdkProperties;

/**
 * Stand-in for the Unity Ads SDK (an ad service, not rebuilt here). After initialize an ad is
 * ready; show plays no video, it calls the listener's start and then its finish with COMPLETED.
 */
public final class UnityAds {

    public enum FinishState {
        ERROR,
        SKIPPED,
        COMPLETED
    }

    public enum UnityAdsError {
        NOT_INITIALIZED
    }

    private static final String PLACEMENT = "rewardedVideo";
    private static IUnityAdsListener listener;

    private UnityAds() {
    }

    public static void initialize(Activity activity, String gameId, IUnityAdsListener adsListener) {
        listener = adsListener;
        SdkProperties.setInitialized(true);
        listener.onUnityAdsReady(PLACEMENT);
    }

    public static void setListener(IUnityAdsListener adsListener) {
        listener = adsListener;
    }

    public static boolean isReady() {
        return SdkProperties.isInitialized();
    }

    public static void show(Activity activity) {
        if (!isReady()) {
            listener.onUnityAdsError(UnityAdsError.NOT_INITIALIZED, "not initialized");
            return;
        }
        listener.onUnityAdsStart(PLACEMENT);
        listener.onUnityAdsFinish(PLACEMENT, FinishState.COMPLETED);
    }
}
