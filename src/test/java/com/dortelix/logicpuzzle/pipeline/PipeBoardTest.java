/*
 * Tests PipeBoard on one 3x3 grid and a six-cell path from the valve to the end. It covers turning
 * tiles and running the flow from the valve, the path hints that freeze cells and survive a save
 * and reload through the app's preferences, and the hint that empties tiles off the path. Each
 * test builds new boards through board(), so the tiles always start from the given grid. Saved
 * progress lives in preferences instead, and carries over from one board to the next until
 * resetPreferences is called.
 */
package com.dortelix.logicpuzzle.pipeline;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dortelix.logicpuzzle.pipeline.pipes.PipeInfo;
import com.dortelix.logicpuzzle.pipeline.pipes.PipeShape;
import com.dortelix.logicpuzzle.pipeline.pipes.PipeType;
import com.dortelix.logicpuzzle.pipeline.pipes.RotationResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Robolectric supplies the Android Context that saveProgress, loadPreferences and resetPreferences
 * need.
 */
@RunWith(RobolectricTestRunner.class)
public class PipeBoardTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Valve (0,0) right, tube, angle down, double tube, double angle left, end (2,1).
     */
    private static final int[][] SOLVED = {{51, 11, 22}, {70, 70, 30}, {12, 61, 41}};
    /**
     * SCRAMBLED differs from SOLVED only at (0,1), (0,2) and (2,2), so the valve cell already
     * matches the solution.
     */
    private static final int[][] SCRAMBLED = {{51, 10, 20}, {70, 70, 30}, {12, 61, 40}};

    /**
     * Builds a new list on each call, so no board can change another board's path.
     */
    private static ArrayList<PathCell> path() {
        return new ArrayList<>(Arrays.asList(new PathCell(0, 0, 1), new PathCell(0, 1, 1), new PathCell(0, 2, 2),
                new PathCell(1, 2, 0), new PathCell(2, 2, 1), new PathCell(2, 1, 3)));
    }

    private static PipeBoard board(int[][] grid) {
        return new PipeBoard(grid, path(), 3, 3);
    }

    @Test
    public void flowPassesThroughEveryShapeToTheEnd() {
        PipeBoard board = board(SOLVED);
        // Tapping the valve starts the flow: on the solved grid it answers PATH_FOUND, and
        // getPathVertices then lists the path cells' shapes in flow order.
        assertEquals(RotationResult.PATH_FOUND, board.rotateTile(0, 0));
        ArrayList<PipeShape> shapes = new ArrayList<>();
        for (PipeInfo info : board.getPathVertices()) {
            shapes.add(info.shape);
        }
        assertEquals(Arrays.asList(PipeShape.VALVE, PipeShape.TUBE, PipeShape.ANGLE, PipeShape.DOUBLE_TUBE,
                PipeShape.DOUBLE_ANGLE, PipeShape.END_TUBE), shapes);
    }

    @Test
    public void aTurnedTileBlocksAndTheValveCannotPourOffTheBoard() {
        PipeBoard board = board(SOLVED);
        // One turn of the tube at (0,1) breaks the run, so the valve finds no path; after a second
        // turn the valve connects again.
        assertEquals(RotationResult.ROTATED, board.rotateTile(0, 1));
        assertEquals(RotationResult.NO_PATH_FOUND, board.rotateTile(0, 0));
        assertEquals(RotationResult.ROTATED, board.rotateTile(0, 1));
        assertEquals(RotationResult.PATH_FOUND, board.rotateTile(0, 0));

        // Differs from SOLVED only in the valve cell, so the flow from the valve finds no path.
        PipeBoard offBoard = board(new int[][]{{50, 11, 22}, {70, 70, 30}, {12, 61, 41}});
        assertEquals(RotationResult.NO_PATH_FOUND, offBoard.rotateTile(0, 0));
        // (2,1) is the end tile and (3,0) lies outside the 3x3 grid, and both answer CANNOT_ROTATE
        // instead of turning anything.
        assertEquals(RotationResult.CANNOT_ROTATE, offBoard.rotateTile(2, 1));
        assertEquals(RotationResult.CANNOT_ROTATE, offBoard.rotateTile(3, 0));
    }

    @Test
    public void hintsSpendAQuarterOfThePathAndResumeWhereTheyStopped() {
        PipeBoard board = board(SCRAMBLED);
        assertTrue(board.hasHintsLeft());
        // the valve already matches and comes free; the tube is the one paid cell
        ArrayList<PathCell> first = board.applyNextSegments();
        // The returned cells are compared with equals. The granted tube is frozen, while the next
        // path cell (0,2) is still free.
        assertEquals(Arrays.asList(new PathCell(0, 0, 0), new PathCell(0, 1, 0)), first);
        assertEquals(1, board.getTile(0, 1).getState());
        assertTrue(board.isFrozen(0, 1));
        assertFalse(board.isFrozen(0, 2));

        // Stores the elapsed 42 seconds together with the hint progress; a new board built from
        // the same grid only sees them after loadPreferences.
        board.saveProgress(context, 42);
        PipeBoard reopened = board(SCRAMBLED);
        reopened.loadPreferences(context);
        assertEquals(42, reopened.getSeconds());
        assertTrue(reopened.isPathHintUsed());
        // restoreSegments returns exactly the cells the first hint granted and freezes them again,
        // and the next hint picks up at (0,2).
        assertEquals(first, reopened.restoreSegments());
        assertTrue(reopened.isFrozen(0, 1));
        assertEquals(Arrays.asList(new PathCell(0, 2, 0)), reopened.applyNextSegments());

        // Uses up the remaining hints so that the whole saved path can be checked.
        while (reopened.hasHintsLeft()) {
            reopened.applyNextSegments();
        }
        reopened.saveProgress(context, 42);
        PipeBoard allGranted = board(SCRAMBLED);
        allGranted.loadPreferences(context);
        // Once every hint is spent, five of the path's six cells come back and no hints remain.
        assertEquals(5, allGranted.restoreSegments().size());
        assertFalse(allGranted.hasHintsLeft());
        // With every hint applied, the scrambled board now connects from the valve.
        assertEquals(RotationResult.PATH_FOUND, reopened.rotateTile(0, 0));
        // Clears the saved progress, so a board loaded afterwards has no hint used and zero
        // seconds.
        reopened.resetPreferences(context);
        PipeBoard fresh = board(SCRAMBLED);
        fresh.loadPreferences(context);
        assertFalse(fresh.isPathHintUsed());
        assertEquals(0, fresh.getSeconds());
    }

    @Test
    public void clearingEmptiesEveryTileOffThePath() {
        PipeBoard board = board(SCRAMBLED);
        // Tiles off the path, such as (2,0), become EMPTY. The valve, the end and the shapes on
        // the path stay as they were, even while rotations are still scrambled.
        assertEquals(HintResult.SUCCEED, board.clearUnusedTiles());
        assertTrue(board.isEmptyHintUsed());
        assertEquals(PipeType.EMPTY, board.getTile(2, 0).getType());
        assertEquals(PipeType.VALVE, board.getTile(0, 0).getType());
        assertEquals(PipeType.END, board.getTile(2, 1).getType());
        assertArrayEquals(new PipeShape[]{PipeShape.TUBE, PipeShape.DOUBLE_ANGLE},
                new PipeShape[]{board.getTile(0, 1).getShape(), board.getTile(2, 2).getShape()});
    }
}
