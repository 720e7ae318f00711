package com.dortelix.logicpuzzle.pipeline.housing_ad;

import android.graphics.Bitmap;

/**
 * A promoted game: its store link, the coins its install pays and whether they were paid. The
 * icon is not stored with the rest.
 */
public class InstalledGameInfo {
    public String title;
    public String url;
    public int coins;
    public boolean installed;
    public transient Bitmap icon;
}
