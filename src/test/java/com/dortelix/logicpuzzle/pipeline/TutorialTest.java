/*
 * Runs the training level under Robolectric, taps tile views and checks which cell shows the hand
 * image. open starts the level with its extras, and followTheHand makes the guided moves up to the
 * valve tap. The two tests then check the two ways the tutorial ends. From the main menu the
 * screen finishes and the tutorial is marked as passed in preferences. Otherwise the level-passed
 * dialog's next button opens level 2 in DorteLixPlay.
 */
package com.dortelix.logicpuzzle.pipeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableRow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TutorialTest {

    private TrainingScreenGamePlay open(boolean fromMenu) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TrainingScreenGamePlay.class)
                .putExtra("com.logicpuzzle.connectpipes.plumber.levelgroup", "simple")
                .putExtra("com.logicpuzzle.connectpipes.plumber.levelnum", 1)
                .putExtra("is_from_main_menu", fromMenu);
        // setup takes the activity through create, start and resume; idling the main looper then
        // runs work posted during startup before the views are inspected.
        TrainingScreenGamePlay play = Robolectric.buildActivity(TrainingScreenGamePlay.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return play;
    }

    private static boolean handOn(DorteLixPlay play, PathCell cell) {
        // Each board row is a TableRow of RelativeLayouts. The last child of a cell's layout is
        // taken to be the hand ImageView.
        RelativeLayout layout = (RelativeLayout) ((TableRow) play.boardLayout.getChildAt(cell.getRow())).getChildAt(cell.getColumn());
        Drawable hand = ((ImageView) layout.getChildAt(layout.getChildCount() - 1)).getDrawable();
        // A null drawable means that no hand is shown on that cell.
        return hand != null && shadowOf(hand).getCreatedFromResId() == R.drawable.hand;
    }

    private static void tap(DorteLixPlay play, PathCell cell) {
        // Clicks the tile view itself, so the tap goes through the same listener a player's tap
        // would.
        play.tileViews[cell.getRow()][cell.getColumn()].performClick();
    }

    /**
     * Follows the hand: turns the two shown tiles until the hand moves on, then taps the valve.
     */
    private static void followTheHand(TrainingScreenGamePlay play) {
        // The hand points at path cells 2 and 5 in turn, then at the valve, cell 0.
        PathCell first = play.board.getSegments().get(2);
        PathCell second = play.board.getSegments().get(5);
        PathCell valve = play.board.getSegments().get(0);
        assertTrue(handOn(play, first));
        // Capped at four taps, so a hand that never moves fails the next assertion instead of
        // looping forever.
        for (int taps = 0; taps < 4 && !handOn(play, second); taps++) {
            tap(play, first);
        }
        assertTrue(handOn(play, second));
        for (int taps = 0; taps < 4 && !handOn(play, valve); taps++) {
            tap(play, second);
        }
        assertTrue(handOn(play, valve));
        tap(play, valve);
        // Tapping the valve shows the fourth tutorial text and takes the hand away.
        assertEquals(play.getString(R.string.tutorial_text4), play.tutorialLabel.getText().toString());
        assertTrue(!handOn(play, valve));
    }

    @Test
    public void fromTheMenuTheHandLeadsToTheFlowAndTheTutorialCloses() throws Exception {
        TrainingScreenGamePlay play = open(true);
        PathCell other = play.board.getSegments().get(1);
        // Path cell 1 is a tile the hand does not point at; its rotation is recorded to show that
        // tapping it is ignored.
        int rotation = play.rotations[other.getRow()][other.getColumn()];
        tap(play, other);
        tap(play, play.board.getSegments().get(0));
        // Neither the tap on cell 1 nor the early tap on the valve counts: the rotation is
        // unchanged and the hand still waits on cell 2.
        assertEquals(rotation, (int) play.rotations[other.getRow()][other.getColumn()]);
        assertTrue(handOn(play, play.board.getSegments().get(2)));

        followTheHand(play);
        // The screen finishes after a delay, so the test sleeps and idles the looper up to 100
        // times 50 ms, about five seconds, before it asserts.
        for (int i = 0; i < 100 && !play.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(play.isFinishing());
        assertTrue(play.getSharedPreferences("com.logicpuzzle.connectpipes.plumber.preferences", Context.MODE_PRIVATE)
                .getBoolean("com.logicpuzzle.connectpipes.plumber.TUTORIAL_ALREADY_PASSED", false));
    }

    @Test
    public void outsideTheMenuItEndsInTheLevelPassedDialogWhoseNextOpensLevel2() throws Exception {
        TrainingScreenGamePlay play = open(false);
        followTheHand(play);
        // The level-passed dialog comes from the level's end; its next button starts DorteLixPlay
        // at level 2 and finishes this screen.
        GamePlayTest.waitForDialog().findViewById(R.id.nextButton).performClick();
        Intent next = shadowOf(play).getNextStartedActivity();
        assertEquals(DorteLixPlay.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("com.logicpuzzle.connectpipes.plumber.levelnum", 0));
        assertTrue(play.isFinishing());
    }
}
