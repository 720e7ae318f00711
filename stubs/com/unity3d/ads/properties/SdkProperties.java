package com.unity3d.ads.properties;

/**
 * Stand-in for the Unity Ads SDK's state (an ad service, not rebuilt here).
 */
public final class SdkProperties {
    private static boolean initialized = false;

    private SdkProperties() {
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void setInitialized(boolean value) {
        initialized = value;
    }
}
