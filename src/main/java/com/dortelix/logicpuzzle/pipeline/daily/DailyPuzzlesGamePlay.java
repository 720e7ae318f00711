package com.dortelix.logicpuzzle.pipeline.daily;

import android.os.Bundle;

import com.dortelix.logicpuzzle.pipeline.DorteLixPlay;
import com.dortelix.logicpuzzle.pipeline.LevelStore.LevelState;

/**
 * A daily puzzle. A solved one pays its stars as coins; the main levels' progress and saved
 * board are left alone, and Next returns to the list.
 */
public class DailyPuzzlesGamePlay extends DorteLixPlay {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        levelState = LevelState.UNLOCKED;
    }

    @Override
    protected void saveLevelResult() {
        wallet.addCoins(stars);
    }

    @Override
    protected boolean isFirstCompletion() {
        return pathFound;
    }

    @Override
    protected void saveProgress() {
    }

    @Override
    protected void loadBoard() {
        updateHintButtons();
    }

    @Override
    public void nextLevel() {
        finish();
    }
}
