/*
 * Reads and writes the player's reached level and the sound switch in one private preferences
 * file. Each static method takes a Context and opens the file afresh.
 */
package com.dortelix.logicpuzzle.pipeline;

import android.content.Context;
import android.content.SharedPreferences;

public class GamePrefs {
    public static int getCurrentLevel(Context context)
    {
        SharedPreferences prefs = context.getSharedPreferences(
                "com.logicpuzzle.connectpipes.plumber.preferences", Context.MODE_PRIVATE);
        // Returns 1 when no level has been stored yet.
        return prefs.getInt("com.logicpuzzle.connectpipes.plumber.currentlevel", 1);
    }

    public static void saveCurrentLevel(Context context, int currentLevel) {
        SharedPreferences.Editor editor = context.getSharedPreferences(
                "com.logicpuzzle.connectpipes.plumber.preferences", Context.MODE_PRIVATE).edit();
        // Only moves the stored level forward: with 5 stored, saving 3 writes nothing and saving 6
        // stores 6.
        if(currentLevel > getCurrentLevel(context))
        {
            editor.putInt("com.logicpuzzle.connectpipes.plumber.currentlevel", currentLevel);
            editor.apply();
        }
    }

    public static void setSoundOn(Context context, boolean isSoundOn) {
        SharedPreferences.Editor editor = context.getSharedPreferences(
                "com.logicpuzzle.connectpipes.plumber.preferences", Context.MODE_PRIVATE).edit();

        editor.putBoolean("com.logicpuzzle.connectpipes.plumber.isSoundOn", isSoundOn);
        editor.apply();
    }

    public static boolean isSoundOn(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                "com.logicpuzzle.connectpipes.plumber.preferences", Context.MODE_PRIVATE);
        // Sound counts as on until the player turns it off.
        return prefs.getBoolean("com.logicpuzzle.connectpipes.plumber.isSoundOn", true);
    }
}
