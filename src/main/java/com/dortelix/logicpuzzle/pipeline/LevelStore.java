package com.dortelix.logicpuzzle.pipeline;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Progress of the 560 levels (zero-based), kept in the app's preferences as one character per
 * level. Level 0 starts UNLOCKED and every other one LOCKED; an index past the last answers
 * LOCKED and is never stored.
 */
public class LevelStore {

    public enum LevelState {LOCKED, UNLOCKED, POINTS1, POINTS2, POINTS3}

    public static final int LEVEL_COUNT = 560;
    private static final String STATES_KEY = "com.logicpuzzle.connectpipes.plumber.levelstates";

    private SharedPreferences prefs;

    private LevelStore(Context context) {
        prefs = context.getSharedPreferences("com.logicpuzzle.connectpipes.plumber.preferences", Context.MODE_PRIVATE);
    }

    /**
     * The store reads through to the preferences, so every instance sees the same progress.
     */
    public static LevelStore getInstance(Context context) {
        return new LevelStore(context.getApplicationContext());
    }

    private String loadStates() {
        StringBuilder initial = new StringBuilder().append(LevelState.UNLOCKED.ordinal());
        while (initial.length() < LEVEL_COUNT) {
            initial.append(LevelState.LOCKED.ordinal());
        }
        return prefs.getString(STATES_KEY, initial.toString());
    }

    public LevelState getLevelState(int index) {
        if (index < 0 || index >= LEVEL_COUNT) {
            return LevelState.LOCKED;
        }
        return LevelState.values()[loadStates().charAt(index) - '0'];
    }

    public void setLevelState(int index, LevelState state) {
        if (index < 0 || index >= LEVEL_COUNT) {
            return;
        }
        StringBuilder states = new StringBuilder(loadStates());
        states.setCharAt(index, (char) ('0' + state.ordinal()));
        prefs.edit().putString(STATES_KEY, states.toString()).apply();
    }

    /**
     * 1, 2 or 3 stars give POINTS1, POINTS2 or POINTS3.
     */
    public void setStars(int index, int stars) {
        setLevelState(index, LevelState.values()[LevelState.POINTS1.ordinal() + stars - 1]);
    }

    /**
     * 10 points a star over all levels.
     */
    public int getPoints() {
        int points = 0;
        for (char c : loadStates().toCharArray()) {
            int state = c - '0';
            if (state >= LevelState.POINTS1.ordinal()) {
                points += 10 * (state - LevelState.POINTS1.ordinal() + 1);
            }
        }
        return points;
    }
}
