package com.dortelix.logicpuzzle.pipeline.daily;

import android.app.Dialog;
import android.os.Bundle;

import com.dortelix.logicpuzzle.pipeline.R;

/**
 * The daily login reward of the streak day given as the "currentDay" argument.
 */
public class RewardDialog extends com.dortelix.logicpuzzle.pipeline.dialogs.RewardDialog {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int day = getArguments().getInt("currentDay");
        setReward(getString(R.string.day_word, day) + ": " + getString(R.string.youhavegot) + " "
                + DailyRewardScheduler.coinsForDay(day) + " " + getString(R.string.coins));
        return super.onCreateDialog(savedInstanceState);
    }
}
