/*
 * Checks the level grid, the tutorial that stands in for level 1, the daily-puzzle list and play,
 * and the more-games list. Screens are built with Robolectric, their buttons are collected from
 * the view tree, and the activity each tap starts is read back. Level progress is read from
 * LevelStore and GamePrefs, and coins from the Wallet under the app package.
 */
package com.dortelix.logicpuzzle.pipeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.dortelix.logicpuzzle.pipeline.LevelStore.LevelState;
import com.dortelix.logicpuzzle.pipeline.daily.DailyPuzzlesActivity;
import com.dortelix.logicpuzzle.pipeline.daily.DailyPuzzlesGamePlay;
import com.dortelix.logicpuzzle.pipeline.housing_ad.MoreGames;
import com.dortelix.logicpuzzle.pipeline.packages_menu.PackagesMenuActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MenusTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The same preferences file the play screen uses, holding the tutorial flag and LAST_INDEX.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("com.logicpuzzle.connectpipes.plumber.preferences", Context.MODE_PRIVATE);

    /**
     * Depth-first walk, so buttons come out in layout order; a Button is collected but not
     * searched further.
     */
    private static void collect(View view, ArrayList<Button> buttons) {
        if (view instanceof Button) {
            buttons.add((Button) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), buttons);
            }
        }
    }

    private static ArrayList<Button> buttons(Activity activity) {
        ArrayList<Button> buttons = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), buttons);
        return buttons;
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each tap reports only what it
     * started itself, or null if it started nothing.
     */
    private static Intent tap(Activity activity, Button button) {
        button.performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void theLevelsMenuShowsEachShippedLevelWithItsStateAndOpensOnlyOpenOnes() {
        LevelStore store = LevelStore.getInstance(app);
        store.setStars(0, 2);
        store.setLevelState(1, LevelState.UNLOCKED);
        PackagesMenuActivity menu = Robolectric.buildActivity(PackagesMenuActivity.class).setup().get();
        ArrayList<Button> levels = buttons(menu);
        assertEquals(20, levels.size());
        // A label is the level number, a line break, then one star character per star. An open but
        // unplayed level has an empty second line.
        assertEquals("1\n\u2605\u2605", levels.get(0).getText().toString());
        assertEquals("2\n", levels.get(1).getText().toString());
        // Index 2 is still locked, so its button is disabled and a tap starts nothing.
        assertFalse(levels.get(2).isEnabled());

        assertNull(tap(menu, levels.get(2)));
        Intent level2 = tap(menu, levels.get(1));
        assertEquals(DorteLixPlay.class.getName(), level2.getComponent().getClassName());
        assertEquals(2, level2.getIntExtra("com.logicpuzzle.connectpipes.plumber.levelnum", 0));
        assertEquals("simple", level2.getStringExtra("com.logicpuzzle.connectpipes.plumber.levelgroup"));
    }

    @Test
    public void levelOneOpensTheTutorialUntilItWasPlayed() {
        PackagesMenuActivity menu = Robolectric.buildActivity(PackagesMenuActivity.class).setup().get();
        Button level1 = buttons(menu).get(0);
        assertEquals(TrainingScreenGamePlay.class.getName(), tap(menu, level1).getComponent().getClassName());
        // Once the tutorial flag is set, level 1 opens the normal play screen.
        prefs.edit().putBoolean("com.logicpuzzle.connectpipes.plumber.TUTORIAL_ALREADY_PASSED", true).apply();
        assertEquals(DorteLixPlay.class.getName(), tap(menu, level1).getComponent().getClassName());
    }

    @Test
    public void aSolvedDailyPuzzlePaysItsStarsLeavesTheLevelsAloneAndNextReturns() throws Exception {
        DailyPuzzlesActivity list = Robolectric.buildActivity(DailyPuzzlesActivity.class).setup().get();
        assertEquals(3, buttons(list).size());
        Intent puzzle = tap(list, buttons(list).get(0));
        assertEquals(DailyPuzzlesGamePlay.class.getName(), puzzle.getComponent().getClassName());
        assertEquals("daily", puzzle.getStringExtra("com.logicpuzzle.connectpipes.plumber.levelgroup"));

        new Wallet("com.logicpuzzle.connectpipes.plumber", app).addCoins(100);
        // The wallet is filled so the hint can be paid for on daily puzzle 2.
        ActivityController<DailyPuzzlesGamePlay> left = GamePlayTest.start(DailyPuzzlesGamePlay.class, "daily", 2);
        left.get().constructHintButton.performClick();
        left.pause().stop().destroy();
        // Unlike a simple level, leaving a daily puzzle saves no LAST_INDEX.
        assertFalse(prefs.contains("com.logicpuzzle.connectpipes.plumber.LAST_INDEX"));

        DailyPuzzlesGamePlay play = GamePlayTest.start(DailyPuzzlesGamePlay.class, "daily", 1).get();
        // Next on a solved daily puzzle finishes the screen instead of loading another.
        GamePlayTest.solve(play).findViewById(R.id.nextButton).performClick();
        // 100, less 25 for the hint, plus 10 for the hint achievement and 3 for the stars
        assertEquals(88, new Wallet("com.logicpuzzle.connectpipes.plumber", app).getCoins());
        LevelStore store = LevelStore.getInstance(app);
        // The simple levels and the current level are left as they were.
        assertEquals(LevelState.UNLOCKED, store.getLevelState(0));
        assertEquals(LevelState.LOCKED, store.getLevelState(1));
        assertEquals(1, GamePrefs.getCurrentLevel(app));
        assertTrue(play.isFinishing());
    }

    @Test
    public void moreGamesListsThePromotedGamesAndATapOpensAndRecordsOne() {
        MoreGames games = Robolectric.buildActivity(MoreGames.class).setup().get();
        // The list view is the single child of the content frame.
        ListView listView = (ListView) ((ViewGroup) games.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(3, listView.getAdapter().getCount());
        // Each row is the game_line text filled with a game name and its coin reward, 50 for the
        // first.
        assertEquals(app.getString(R.string.game_line, "Block Slide", 50), listView.getAdapter().getItem(0));
        listView.performItemClick(null, 0, 0);
        listView.performItemClick(null, 0, 0);
        assertEquals("market://details?id=com.samplestudio.blockslide", shadowOf(games).getNextStartedActivity().getDataString());
        String recorded = app.getSharedPreferences("housing_ad_pref_name", Context.MODE_PRIVATE).getString("games_links_for_install", "");
        // indexOf equal to lastIndexOf means the twice-tapped game is recorded once, and it is
        // stored as not installed.
        assertEquals(recorded.indexOf("blockslide"), recorded.lastIndexOf("blockslide"));
        assertTrue(recorded.contains("\"installed\":false"));
    }
}
