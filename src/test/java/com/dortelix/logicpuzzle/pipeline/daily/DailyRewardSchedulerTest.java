/*
 * Checks the daily reward that MainMenu pays when it starts. startAfter writes the last reward day
 * and the streak day into the app's preferences, opens the menu, and returns the day that the
 * reward dialog shows. coins reads the wallet balance afterwards. Both values go through the same
 * preferences, so within one test the balance carries over from one menu start to the next.
 */
package com.dortelix.logicpuzzle.pipeline.daily;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.dortelix.logicpuzzle.pipeline.MainMenu;
import com.dortelix.logicpuzzle.pipeline.Wallet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DailyRewardSchedulerTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Starts the menu after a last reward some days ago and answers the streak day it pays.
     */
    private int startAfter(int daysAgo, int streakDay) {
        // today() minus daysAgo, so a gap of 1 means the last reward was yesterday and a gap of 2
        // means a day was missed.
        app.getSharedPreferences("com.logicpuzzle.connectpipes.plumber.preferences", Context.MODE_PRIVATE).edit()
                .putLong(DailyRewardScheduler.LAST_DAY, DailyRewardScheduler.today() - daysAgo)
                .putInt(DailyRewardScheduler.STREAK_DAY, streakDay).apply();
        MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog is found by its tag, and its currentDay argument is the streak day being
        // paid.
        RewardDialog dialog = (RewardDialog) menu.getFragmentManager().findFragmentByTag("rewardDialog");
        return dialog.getArguments().getInt("currentDay");
    }

    private int coins() {
        return new Wallet("com.logicpuzzle.connectpipes.plumber", app).getCoins();
    }

    @Test
    public void consecutiveDaysGrowTheStreakAndItsReward() {
        assertEquals(4, startAfter(1, 3));
        // Worked numbers: the balance starts at 200, day 4 adds 40 to reach 240, then day 8 adds
        // 70 to reach 310.
        assertEquals(200 + 40, coins());
        assertEquals(8, startAfter(1, 7));
        assertEquals(240 + 70, coins());
    }

    @Test
    public void aMissedDayRestartsTheStreak() {
        assertEquals(1, startAfter(2, 5));
        // The streak restarts at day 1, which pays 10 on the starting 200.
        assertEquals(210, coins());
    }
}
