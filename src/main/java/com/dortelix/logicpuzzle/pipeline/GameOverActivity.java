package com.dortelix.logicpuzzle.pipeline;

import android.app.Activity;
import android.os.Bundle;

/**
 * Shown once the last level has been passed.
 */
public class GameOverActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.game_over_layout);
    }
}
