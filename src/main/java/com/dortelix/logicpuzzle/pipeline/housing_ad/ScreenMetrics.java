package com.dortelix.logicpuzzle.pipeline.housing_ad;

import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * Sizes as shares of the screen, which the screens store here before laying out.
 */
public class ScreenMetrics {
    private static int screenWidth = 0;
    private static int screenHeight = 0;

    public static void setScreenSize(int width, int height) {
        screenWidth = width;
        screenHeight = height;
    }

    public static int getScreenWidth() {
        return screenWidth;
    }

    public static int getScreenHeight() {
        return screenHeight;
    }

    /**
     * Percent of the screen width in pixels.
     */
    public static int scaleWidth(float percent) {
        return (int) (screenWidth * percent / 100f);
    }

    /**
     * Percent of the screen height in pixels.
     */
    public static int scaleHeight(float percent) {
        return (int) (screenHeight * percent / 100f);
    }

    /**
     * A spacing: percent of the shorter screen side in pixels.
     */
    public static int scaleMargin(float percent) {
        return (int) (Math.min(screenWidth, screenHeight) * percent / 100f);
    }

    /**
     * A text size in sp, given for a window 360 dp wide and scaled to this window's width.
     */
    public static float scaleTextSize(WindowManager windowManager, float size) {
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        return size * metrics.widthPixels / (metrics.density * 360f);
    }
}
