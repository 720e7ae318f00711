package com.dortelix.logicpuzzle.pipeline.daily;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.DateUtils;

import com.dortelix.logicpuzzle.pipeline.MainMenu;
import com.dortelix.logicpuzzle.pipeline.Wallet;

import java.util.Calendar;

/**
 * Pays the daily login reward once per calendar day. Consecutive days grow the streak day, which
 * raises the reward up to day 7; a missed day starts again at day 1.
 */
public class DailyRewardScheduler {
    static final String LAST_DAY = "com.logicpuzzle.connectpipes.plumber.dailyreward.lastday";
    static final String STREAK_DAY = "com.logicpuzzle.connectpipes.plumber.dailyreward.streakday";

    private MainMenu menu;
    private Wallet wallet;

    public DailyRewardScheduler(MainMenu menu, Wallet wallet) {
        this.menu = menu;
        this.wallet = wallet;
    }

    public void schedule() {
        SharedPreferences prefs = menu.getSharedPreferences("com.logicpuzzle.connectpipes.plumber.preferences", Context.MODE_PRIVATE);
        long today = today();
        long lastDay = prefs.getLong(LAST_DAY, 0);
        if (lastDay == today) {
            return;
        }
        int day = lastDay == today - 1 ? prefs.getInt(STREAK_DAY, 0) + 1 : 1;
        prefs.edit().putLong(LAST_DAY, today).putInt(STREAK_DAY, day).apply();
        wallet.addCoins(coinsForDay(day));
        menu.onCurrentDayReceived(day);
    }

    /**
     * Days since 1970-01-01 in the local time zone.
     */
    static long today() {
        Calendar calendar = Calendar.getInstance();
        long offset = calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET);
        return (calendar.getTimeInMillis() + offset) / DateUtils.DAY_IN_MILLIS;
    }

    static int coinsForDay(int day) {
        return 10 * Math.min(day, 7);
    }
}
