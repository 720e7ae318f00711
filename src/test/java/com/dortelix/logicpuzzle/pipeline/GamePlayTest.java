/*
 * Drives the puzzle-play activity under Robolectric to check what solving, hints and coin offers
 * do to stored state. Helpers start the activity with the level-group and level-number extras. To
 * solve a level, they tap every path tile into its solution state, tap the valve, then poll the
 * main looper until the level-passed dialog appears. Tests then read results back from LevelStore,
 * GamePrefs, the shared preferences file and a Wallet keyed by the app package. The same coins are
 * also read from the coins button label. The static Facebook answer starts false and is reset
 * after each test, because several tests switch it on.
 */
package com.dortelix.logicpuzzle.pipeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dortelix.logicpuzzle.pipeline.LevelStore.LevelState;
import com.dortelix.logicpuzzle.pipeline.housing_ad.InstalledGameInfo;
import com.dortelix.logicpuzzle.pipeline.housing_ad.MoreGames;
import com.facebook.FacebookStandIn;
import com.unity3d.ads.properties.SdkProperties;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class GamePlayTest {
    /**
     * Preferences file in which the game keeps the saved level (LAST_INDEX, SECONDS) and the share
     * flag; tests write it directly to fake a saved game.
     */
    private static final String PREFS = "com.logicpuzzle.connectpipes.plumber.preferences";
    private final Context app = RuntimeEnvironment.getApplication();

    @After
    public void resetFacebook() {
        // The answer is static, so without this reset a test that sets it to true would make later
        // shares and logins succeed.
        FacebookStandIn.setAnswer(false);
    }

    /**
     * Generic so that subclasses such as the daily-puzzle screen can be driven too. setup() runs
     * the activity through create to resume, and idling the main looper then runs work posted
     * during start-up. The controller is returned so callers can later pause, stop and destroy the
     * activity.
     */
    static <T extends DorteLixPlay> ActivityController<T> start(Class<T> type, String group, int level) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type)
                .putExtra("com.logicpuzzle.connectpipes.plumber.levelgroup", group)
                .putExtra("com.logicpuzzle.connectpipes.plumber.levelnum", level);
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /**
     * Opens a level of the "simple" group and keeps only the activity, so that activity is never
     * destroyed during the test.
     */
    static DorteLixPlay open(int level) {
        return start(DorteLixPlay.class, "simple", level).get();
    }

    /**
     * Taps every path tile until it holds its solution state.
     */
    static void turnToSolution(DorteLixPlay play) {
        // getSegments() holds each path cell with the state it must reach; each tap advances the
        // live tile by one state. A tile needs at most three taps to come round, so four tries
        // always suffice, and the loop stops as soon as the states match.
        for (PathCell cell : play.board.getSegments()) {
            for (int tries = 0; tries < 4 && play.board.getTile(cell.getRow(), cell.getColumn()).getState() != cell.getState(); tries++) {
                play.tileViews[cell.getRow()][cell.getColumn()].performClick();
            }
        }
    }

    static void tapValve(DorteLixPlay play) {
        // Segment 0 is the valve; tapping it makes the board check for a full path instead of
        // rotating a pipe.
        PathCell valve = play.board.getSegments().get(0);
        play.tileViews[valve.getRow()][valve.getColumn()].performClick();
    }

    /**
     * Waits, in real time, for the water to run and the level-passed dialog to show.
     */
    static Dialog waitForDialog() throws InterruptedException {
        // Up to 200 polls of 50 ms bound the wait at about ten seconds. Each poll idles the main
        // looper so that the posted water steps can run, and the method returns null if no dialog
        // is showing by then.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                return dialog;
            }
            Thread.sleep(50);
        }
        return null;
    }

    /**
     * The valve must be tapped only after every tile is set; tapped earlier it finds no path and
     * no dialog ever shows.
     */
    static Dialog solve(DorteLixPlay play) throws InterruptedException {
        turnToSolution(play);
        tapValve(play);
        return waitForDialog();
    }

    private Wallet wallet() {
        return new Wallet("com.logicpuzzle.connectpipes.plumber", app);
    }

    /**
     * Empties the wallet and then adds the amount, so the balance becomes exactly this value from
     * any start.
     */
    private void setCoins(int coins) {
        Wallet wallet = wallet();
        wallet.spendCoins(wallet.getCoins());
        wallet.addCoins(coins);
    }

    private int coinsShown(DorteLixPlay play) {
        // Reads the label rather than the wallet, so it proves the screen was refreshed after a
        // payment.
        return Integer.parseInt(((Button) play.findViewById(R.id.coinsButton)).getText().toString());
    }

    @Test
    public void aTapTurnsTileAndViewAndABrokenPathChangesNothing() {
        DorteLixPlay play = open(1);
        // Segment 1 is a straight tube whose state alternates between two values while its view
        // turns through four quarter turns. For example, state 0 with rotation 0 becomes state 1
        // with rotation 1.
        PathCell tube = play.board.getSegments().get(1);
        int state = play.board.getTile(tube.getRow(), tube.getColumn()).getState();
        int rotation = play.rotations[tube.getRow()][tube.getColumn()];
        play.tileViews[tube.getRow()][tube.getColumn()].performClick();
        assertEquals((state + 1) % 2, play.board.getTile(tube.getRow(), tube.getColumn()).getState());
        assertEquals((rotation + 1) % 4, (int) play.rotations[tube.getRow()][tube.getColumn()]);

        // With the board unsolved, the valve tap finds no path, shows no dialog, and leaves level
        // 1 (index 0) only unlocked.
        tapValve(play);
        assertFalse(play.pathFound);
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(LevelState.UNLOCKED, LevelStore.getInstance(app).getLevelState(0));
    }

    @Test
    public void firstSolvePaysStarsUnlocksTheNextLevelAndNextOpensIt() throws Exception {
        // Registers an empty media info for any data source so the shadow players can prepare the
        // sounds played while solving.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        DorteLixPlay play = open(1);
        Dialog dialog = solve(play);
        assertTrue(play.pathFound);
        LevelStore store = LevelStore.getInstance(app);
        // Index 0 is level 1; three stars at ten points each give the 30 points, and the current
        // level moves to 2.
        assertEquals(LevelState.POINTS3, store.getLevelState(0));
        assertEquals(LevelState.UNLOCKED, store.getLevelState(1));
        assertEquals(30, store.getPoints());
        assertEquals(2, GamePrefs.getCurrentLevel(app));
        // 3 coins for the stars and 10 for the 20-points achievement
        assertEquals(13, wallet().getCoins());

        // The first player is kept so the test can check that Next releases it before the next
        // level loads.
        MediaPlayer first = play.player;
        dialog.findViewById(R.id.nextButton).performClick();
        assertEquals(2, play.levelNumber);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        assertFalse(play.pathFound);
        assertEquals(app.getString(R.string.level_word, 2), ((TextView) play.findViewById(R.id.level_number)).getText().toString());
    }

    @Test
    public void aReplayStoresTheNewStarsAndUnlocksNothing() throws Exception {
        LevelStore store = LevelStore.getInstance(app);
        // Simulates an earlier one-star pass with level 2 already open.
        store.setStars(0, 1);
        store.setLevelState(1, LevelState.UNLOCKED);
        DorteLixPlay play = open(1);
        Dialog dialog = solve(play);
        assertEquals(LevelState.POINTS3, store.getLevelState(0));
        assertEquals(LevelState.UNLOCKED, store.getLevelState(1));
        assertEquals(LevelState.LOCKED, store.getLevelState(2));
        // The ten-times reward is hidden on a replay, and only ten coins arrive here against
        // thirteen on a first solve.
        assertEquals(View.GONE, dialog.findViewById(R.id.tenTimesButton).getVisibility());
        assertEquals(10, wallet().getCoins());
        dialog.findViewById(R.id.closeButton).performClick();
        assertTrue(play.isFinishing());
    }

    @Test
    public void tenTimesPlaysTheVideoAndPaysStarsTimesTen() throws Exception {
        DorteLixPlay play = open(1);
        Dialog dialog = solve(play);
        // The reward is three stars times ten, and the tap also moves on to level 2.
        dialog.findViewById(R.id.tenTimesButton).performClick();
        // 3 star coins, 10 achievement coins, 30 video coins and 10 for the video achievement
        assertEquals(53, wallet().getCoins());
        assertEquals(2, play.levelNumber);
    }

    @Test
    public void constructHintSetsTheNextQuarterAndRemoveHintEmptiesTheRestOnce() {
        setCoins(100);
        // Level 20 is opened with 100 coins so that both hints can be paid for.
        DorteLixPlay play = open(20);
        play.constructHintButton.performClick();
        // The hint freezes the path up to index size / 4. With 40 segments, for example, that is
        // index 10, which must be frozen and in its solution state.
        int quarter = play.board.getSegments().size() / 4;
        PathCell last = play.board.getSegments().get(quarter);
        assertTrue(play.board.isFrozen(last.getRow(), last.getColumn()));
        assertEquals(last.getState(), play.board.getTile(last.getRow(), last.getColumn()).getState());
        // 25 for the hint, 10 for the hint achievement
        assertEquals(85, wallet().getCoins());

        // The two taps together take 50 coins, 85 down to 35. Afterwards a tile view is visible
        // exactly when its cell lies on the path.
        play.removeHintButton.performClick();
        play.removeHintButton.performClick();
        assertEquals(35, wallet().getCoins());
        for (int i = 0; i < play.rows; i++) {
            for (int j = 0; j < play.columns; j++) {
                // The probe passes state 0 for every cell, so this check depends on PathCell
                // equality matching on row and column.
                boolean onPath = play.board.getSegments().contains(new PathCell(i, j, 0));
                assertEquals(onPath, play.tileViews[i][j].getVisibility() == View.VISIBLE);
            }
        }
    }

    @Test
    public void aHintWithoutCoinsOpensTheWatchVideoDialogWhichWithoutAVideoOffersTheInstallList() {
        // The wallet starts empty, and the ads SDK is marked uninitialised so that no video can be
        // offered.
        DorteLixPlay play = open(5);
        SdkProperties.setInitialized(false);
        play.constructHintButton.performClick();
        // Showing a dialog fragment commits a transaction on the main looper, so it exists only
        // after idling.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ((DialogFragment) play.getFragmentManager().findFragmentByTag("watchVideoDialog")).getDialog();
        // The hint is not used and nothing is charged; the watch-video dialog opens in its place.
        assertFalse(play.board.isPathHintUsed());
        assertEquals(View.GONE, dialog.findViewById(R.id.watchVideoButton).getVisibility());
        dialog.findViewById(R.id.installForCoinsButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(play.getFragmentManager().findFragmentByTag("install_list"));
    }

    @Test
    public void watchingAVideoPaysTenCoinsAndTheDialogOpensAgainAfterClose() {
        DorteLixPlay play = open(1);
        play.coinsButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ((DialogFragment) play.getFragmentManager().findFragmentByTag("watchVideoDialog")).getDialog();
        // Watching the video pays ten coins, its achievement pays ten more, and the dialog
        // dismisses itself.
        dialog.findViewById(R.id.watchVideoButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // 10 for the video and 10 for its achievement
        assertEquals(20, coinsShown(play));
        assertFalse(dialog.isShowing());

        play.coinsButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        dialog = ((DialogFragment) play.getFragmentManager().findFragmentByTag("watchVideoDialog")).getDialog();
        // After Close, the same tag must be able to show the dialog again.
        dialog.findViewById(R.id.closeButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        play.coinsButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((DialogFragment) play.getFragmentManager().findFragmentByTag("watchVideoDialog")).getDialog().isShowing());
    }

    /**
     * Opens the coins dialog and taps Share. Whether coins are paid depends on the Facebook answer
     * set before the call.
     */
    private Dialog shareOnce(DorteLixPlay play) {
        play.coinsButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ((DialogFragment) play.getFragmentManager().findFragmentByTag("watchVideoDialog")).getDialog();
        dialog.findViewById(R.id.shareForCoinsButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void sharingPaysOnSuccessOnlyAndThenHidesTheShareOffer() {
        DorteLixPlay play = open(1);
        shareOnce(play);
        // With the answer false, the share reports no success and nothing is paid.
        assertEquals(0, coinsShown(play));

        FacebookStandIn.setAnswer(true);
        shareOnce(play);
        assertEquals(20, coinsShown(play));
        // A successful share is remembered in the preferences, and the next coins dialog hides the
        // share offer.
        assertTrue(app.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean("com.logicpuzzle.connectpipes.plumber.APP_FB_SHARED", false));
        play.coinsButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ((DialogFragment) play.getFragmentManager().findFragmentByTag("watchVideoDialog")).getDialog();
        assertEquals(View.GONE, dialog.findViewById(R.id.shareForCoinsLayout).getVisibility());
    }

    @Test
    public void leavingAnUnsolvedLevelKeepsItsHintsAndTime() {
        setCoins(100);
        // Marking index 19 unlocked opens level 20 in the store.
        LevelStore.getInstance(app).setLevelState(19, LevelState.UNLOCKED);
        ActivityController<DorteLixPlay> controller = start(DorteLixPlay.class, "simple", 20);
        controller.get().constructHintButton.performClick();
        controller.pause().stop().destroy();
        SharedPreferences prefs = app.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // Destroying the activity saves the level as a non-zero LAST_INDEX.
        assertTrue(prefs.getInt("com.logicpuzzle.connectpipes.plumber.LAST_INDEX", 0) > 0);
        // Fakes a longer elapsed time before the level is reopened.
        prefs.edit().putInt("com.logicpuzzle.connectpipes.plumber.SECONDS", 100).apply();
        DorteLixPlay play = open(20);
        PathCell second = play.board.getSegments().get(1);
        // The hint and its frozen second segment come back. The time is checked with at-least
        // because the timer may already have ticked.
        assertTrue(play.board.isPathHintUsed());
        assertTrue(play.board.isFrozen(second.getRow(), second.getColumn()));
        assertTrue(play.board.getSeconds() >= 100);
    }

    @Test
    public void aRestoredTimeCostsStarsAtTheLimitAndAtTwiceIt() throws Exception {
        SharedPreferences prefs = app.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // Level 1 has a 31-second limit, so 40 saved seconds are past it and the valve starts at
        // the two-star background.
        prefs.edit().putInt("com.logicpuzzle.connectpipes.plumber.SECONDS", 40).apply();
        DorteLixPlay play = open(1);
        assertEquals(2, play.stars);
        assertEquals(R.drawable.valvebg_7, shadowOf(play.valveView.getBackground()).getCreatedFromResId());

        // At 61 seconds it still has two stars. One more tick reaches 62, twice the limit, so the
        // loop waits up to forty 100 ms steps of real time for the drop to one star.
        prefs.edit().putInt("com.logicpuzzle.connectpipes.plumber.SECONDS", 61).apply();
        play = open(1);
        assertEquals(2, play.stars);
        for (int i = 0; i < 40 && play.stars == 2; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, play.stars);
        assertEquals(R.drawable.valvebg_12, shadowOf(play.valveView.getBackground()).getCreatedFromResId());
    }

    @Test
    public void everyAchievementPaysItsCoinsOnceIntoTheGamesWallet() {
        AchievementsManager achievements = new AchievementsManager(app);
        for (String id : AchievementsManager.ACHIEVEMENT_IDS) {
            // Each achievement is unlocked twice to show that the second unlock pays nothing.
            achievements.unlock(id);
            achievements.unlock(id);
        }
        // A second manager built after all unlocks must not pay them again; the coins from all ids
        // total 90.
        new AchievementsManager(app);
        assertEquals(90, coinsShown(open(1)));
    }

    @Test
    public void passingTheLastLevelOpensTheGameOverScreen() {
        DorteLixPlay play = open(1);
        // 560 is the last shipped simple level (561.txt does not exist), so nextLevel leaves the
        // levels for the game-over screen.
        play.levelNumber = 560;
        play.nextLevel();
        Intent next = shadowOf(play).getNextStartedActivity();
        assertEquals(GameOverActivity.class.getName(), next.getComponent().getClassName());
        // Building the started intent checks that the game-over screen can be set up from it.
        Robolectric.buildActivity(GameOverActivity.class, next).setup();
    }

    @Test
    public void soundStaysOffAcrossLevelsUntilTurnedOn() {
        DorteLixPlay play = open(1);
        // The sound setting lives in GamePrefs, so a newly opened level starts with the sound-off
        // image.
        play.soundButton.performClick();
        assertFalse(GamePrefs.isSoundOn(app));
        DorteLixPlay next = open(2);
        assertEquals(R.drawable.sound_off, shadowOf(next.soundButton.getBackground()).getCreatedFromResId());
        next.soundButton.performClick();
        assertTrue(GamePrefs.isSoundOn(app));
    }

    @Test
    public void anInstalledPromotedGamePaysItsCoinsOnce() {
        MoreGames menu = Robolectric.buildActivity(MoreGames.class).setup().get();
        InstalledGameInfo game = MoreGames.loadGames(app).get(0);
        // Opening the store records a tapped game as not yet installed; two games are recorded
        // here.
        MoreGames.openStore(menu, game);
        MoreGames.openStore(menu, MoreGames.loadGames(app).get(1));
        open(1);
        // Neither recorded game is installed yet, so opening a level pays nothing.
        assertEquals(0, wallet().getCoins());

        PackageInfo installed = new PackageInfo();
        installed.packageName = game.url.substring(game.url.indexOf('=') + 1);
        shadowOf(app.getPackageManager()).installPackage(installed);
        DorteLixPlay play = open(1);
        // Opening a level now finds the install, shows the "installs" dialog and pays that game's
        // coins.
        assertNotNull(play.getFragmentManager().findFragmentByTag("installs"));
        assertEquals(game.coins, coinsShown(play));
        // Opening a level once more keeps the wallet at that amount, so the game pays only once.
        open(1);
        assertEquals(game.coins, wallet().getCoins());
    }

    @Test
    public void theRatePromptShowsOnEveryFifthLevelFrom17() {
        SharedPreferences rate = app.getSharedPreferences("com.logicpuzzle.connectpipes.plumber.RATE_NAME", Context.MODE_PRIVATE);
        // Presets the rate counter to 4. Opening levels 16, 17 and 18 leaves it at 6, and only the
        // third open shows the rate dialog.
        rate.edit().putInt("com.logicpuzzle.connectpipes.plumber.FREC_PREF", 4).apply();
        open(16);
        open(17);
        assertNull(ShadowDialog.getLatestDialog());
        open(18);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(6, rate.getInt("com.logicpuzzle.connectpipes.plumber.FREC_PREF", 0));
    }
}
