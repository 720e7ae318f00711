/*
 * Checks the level assets and the level store. Missing or non-level files must not load. Every
 * shipped level in the "simple" and "daily" groups must form a full path once its segments are
 * set. Stars per level must persist across getInstance calls, count ten points each, and be
 * bounded by the shipped level count.
 */
package com.dortelix.logicpuzzle.pipeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dortelix.logicpuzzle.pipeline.LevelStore.LevelState;
import com.dortelix.logicpuzzle.pipeline.pipes.RotationResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LevelsTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void aMissingOrMalformedFileIsNotLoaded() {
        // There is no level 561, and games.json is not in level format, so neither loads.
        assertFalse(new LevelFile(app, "levels/simple/561.txt").isLoaded());
        assertFalse(new LevelFile(app, "housing_ad/games.json").isLoaded());
        // Level 1 is 5 tiles wide with a 31-second limit.
        LevelData level = new LevelFile(app, "levels/simple/1.txt").getLevelData();
        assertEquals(5, level.getWidth());
        assertEquals(31, level.getTimeLimit());
    }

    @Test
    public void everyShippedLevelIsSolvedByItsOwnPath() throws Exception {
        int longest = 0;
        for (String group : new String[]{"simple", "daily"}) {
            for (String name : app.getAssets().list("levels/" + group)) {
                LevelData level = new LevelFile(app, "levels/" + group + "/" + name).getLevelData();
                // Each level gets a fresh board built from its grid and segment list.
                PipeBoard board = new PipeBoard(level.getGrid(), level.getSegments(), level.getHeight(), level.getWidth());
                PathCell valve = level.getSegments().get(0);
                // As shipped the grid is unsolved, so rotating the valve must find no path.
                assertEquals(name, RotationResult.NO_PATH_FOUND, board.rotateTile(valve.getRow(), valve.getColumn()));
                for (PathCell cell : level.getSegments()) {
                    // Sets each path tile straight to its solution state instead of tapping it
                    // round.
                    board.getTile(cell.getRow(), cell.getColumn()).setState(cell.getState());
                }
                assertEquals(name, RotationResult.PATH_FOUND, board.rotateTile(valve.getRow(), valve.getColumn()));
                // A found path holds one vertex per segment.
                assertEquals(name, level.getSegments().size(), board.getPathVertices().size());
                longest = Math.max(longest, level.getSegments().size());
            }
        }
        // Requires at least one level with 40 or more segments.
        assertTrue(longest >= 40);
    }

    @Test
    public void theStoreStartsWithLevelOneOpenAndCountsTenPointsAStar() {
        LevelStore store = LevelStore.getInstance(app);
        assertEquals(LevelState.UNLOCKED, store.getLevelState(0));
        assertEquals(LevelState.LOCKED, store.getLevelState(559));
        assertEquals(0, store.getPoints());
        // Stars go at index 0 and index 5. Index 560 lies past level 560, the last shipped one, so
        // it reads back LOCKED.
        store.setStars(0, 3);
        store.setStars(5, 1);
        store.setLevelState(560, LevelState.UNLOCKED);
        LevelStore reopened = LevelStore.getInstance(app);
        assertEquals(LevelState.POINTS3, reopened.getLevelState(0));
        assertEquals(LevelState.POINTS1, reopened.getLevelState(5));
        assertEquals(LevelState.LOCKED, reopened.getLevelState(560));
        // Four stars in all, at ten points each, make 40.
        assertEquals(40, reopened.getPoints());
    }
}
