package com.dortelix.logicpuzzle.pipeline;

/**
 * Levels passed since the last interstitial; DorteLixPlay wraps it to 0 at 4.
 */
public class AdCounter {
    public static int count = 0;
}
