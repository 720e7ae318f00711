/*
 * Tracks which of the nine achievements have been unlocked and pays a one-time coin reward through
 * Wallet for each. ACHIEVEMENT_IDS and COIN_REWARDS are parallel arrays: position i in one matches
 * position i in the other. The unlock flags live as a JSON boolean array in SharedPreferences.
 * Every load, mark and save goes back to that stored array rather than to a cached copy, so each
 * call sees what earlier calls wrote.
 */
package com.dortelix.logicpuzzle.pipeline;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class AchievementsManager {
    /**
     * Coins paid per achievement, matched by index to ACHIEVEMENT_IDS; both arrays hold nine
     * entries, so the ID at index i pays COIN_REWARDS[i] coins.
     */
    public static final int[] COIN_REWARDS = {10, 10, 10, 10, 10, 10, 10, 10, 10};

    public static final String ACHIEVEMENT_IDS[] = {
            "CgkIpue6uowOEAIQAg",
            "CgkIpue6uowOEAIQAw",
            "CgkIpue6uowOEAIQBA",
            "CgkIpue6uowOEAIQBQ",
            "CgkIpue6uowOEAIQBg",
            "CgkIpue6uowOEAIQBw",
            "CgkIpue6uowOEAIQCA",
            "CgkIpue6uowOEAIQCQ",
            "CgkIpue6uowOEAIQCg"
    };

    private Wallet wallet;
    private Context context;

    private Gson gson = new Gson();

    public AchievementsManager(Context context) {
        wallet = new Wallet(context.getPackageName(), context);
        this.context = context;

        for (int i = 0; i < loadUnlocked().length; i++) {
            if (loadUnlocked()[i]) {
                unlock(ACHIEVEMENT_IDS[i]);
            }
        }
    }

    /**
     * Linear search that returns the position of the ID in ACHIEVEMENT_IDS, or -1 when no entry
     * matches.
     */
    private int indexOfId(String achievementId) {
        for (int i = 0; i < ACHIEVEMENT_IDS.length; i++) {
            if (ACHIEVEMENT_IDS[i].equals(achievementId)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Pays only on the first unlock of an ID: the stored flag is set before the coins are added,
     * so a repeated call finds true and does nothing. For example, the first call for the third ID
     * marks index 2 and adds 10 coins.
     */
    public void unlock(String achievementId) {
        int achievementIndex = indexOfId(achievementId);

        if (!loadUnlocked()[achievementIndex]) {
            markUnlocked(achievementIndex);
            wallet.loadCoins();
            wallet.addCoins(COIN_REWARDS[achievementIndex]);
        }
    }

    /**
     * Read-modify-write of the whole array; because each load parses the stored JSON afresh, flags
     * set by earlier calls are kept.
     */
    private void markUnlocked(int achievementIndex) {
        boolean[] achievementUnlockedArr = loadUnlocked();
        achievementUnlockedArr[achievementIndex] = true;
        saveUnlocked(achievementUnlockedArr);
    }

    /**
     * Returns the stored flags parsed from JSON, or a new all-false array of nine entries when
     * nothing has been saved yet; the TypeToken gives Gson the boolean[] target type.
     */
    private boolean[] loadUnlocked() {
        boolean [] achievementUnlockedArr;

        SharedPreferences prefs =  context.getSharedPreferences("com.logicpuzzle.connectpipes.plumber.preferences", Context.MODE_PRIVATE);
        if (prefs.contains("com.logicpuzzle.connectpipes.plumber.AchievementsManager.ARR_PREF_NAME")) {
            Type type =  new TypeToken<boolean[]>() {}.getType();
            achievementUnlockedArr = gson.fromJson(prefs.getString("com.logicpuzzle.connectpipes.plumber.AchievementsManager.ARR_PREF_NAME", ""), type);
        } else {
            achievementUnlockedArr = new boolean[ACHIEVEMENT_IDS.length];
        }

        return achievementUnlockedArr;
    }

    private void saveUnlocked(boolean[] achievementUnlockedArr) {
        SharedPreferences prefs =  context.getSharedPreferences("com.logicpuzzle.connectpipes.plumber.preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor sharedPrefsEditor =  prefs.edit();
        sharedPrefsEditor.putString("com.logicpuzzle.connectpipes.plumber.AchievementsManager.ARR_PREF_NAME", gson.toJson(achievementUnlockedArr));
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // the next loadUnlocked already sees the new array.
        sharedPrefsEditor.apply();
    }
}
