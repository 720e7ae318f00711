/*
 * Reuses the pack list with daily hooks: levels come from levels/daily, every pack shares one
 * title, no level is ever disabled, and each tap opens DailyPuzzlesGamePlay instead of the
 * tutorial or main level screen.
 */
package com.dortelix.logicpuzzle.pipeline.daily;

import com.dortelix.logicpuzzle.pipeline.LevelStore.LevelState;
import com.dortelix.logicpuzzle.pipeline.R;
import com.dortelix.logicpuzzle.pipeline.packages_menu.PackagesMenuActivity;

/**
 * The daily puzzles that ship; all are open, and each opens in DailyPuzzlesGamePlay.
 */
public class DailyPuzzlesActivity extends PackagesMenuActivity {

    @Override
    protected String levelGroup() {
        return "daily";
    }

    @Override
    protected String packTitle(int pack) {
        return getString(R.string.daily_puzzles);
    }

    @Override
    protected LevelState levelState(int levelNumber) {
        return LevelState.UNLOCKED;
    }

    @Override
    protected Class<?> levelScreen(int levelNumber) {
        return DailyPuzzlesGamePlay.class;
    }
}
