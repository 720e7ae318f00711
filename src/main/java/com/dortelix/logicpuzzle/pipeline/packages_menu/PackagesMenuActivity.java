/*
 * Builds a scrolling grid of level buttons from the level files bundled for a group, rebuilding it
 * every time the screen resumes. Subclasses change the group, pack titles, states and target
 * screen by overriding four protected hooks, which showLevels and openLevel call; the default
 * reads states from LevelStore. Level numbers shown and sent in the intent start at 1, while
 * LevelStore indexes from 0.
 */
package com.dortelix.logicpuzzle.pipeline.packages_menu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dortelix.logicpuzzle.pipeline.DorteLixPlay;
import com.dortelix.logicpuzzle.pipeline.LevelStore;
import com.dortelix.logicpuzzle.pipeline.LevelStore.LevelState;
import com.dortelix.logicpuzzle.pipeline.R;
import com.dortelix.logicpuzzle.pipeline.TrainingScreenGamePlay;

import java.io.IOException;

/**
 * The levels that ship, in packs of 16, each with its state. A level that isn't LOCKED opens on a
 * tap; until the tutorial has been played once, level 1 opens the tutorial.
 */
public class PackagesMenuActivity extends Activity {
    private static final int PACK_SIZE = 16;
    private static final int ROW_SIZE = 4;

    private LinearLayout listLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScrollView scrollView = new ScrollView(this);
        listLayout = new LinearLayout(this);
        listLayout.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(listLayout);
        // No levels are drawn here; onResume, which always follows onCreate, fills the list.
        setContentView(scrollView);
    }

    /**
     * States change while a level is played, so the list is rebuilt on every return.
     */
    @Override
    protected void onResume() {
        super.onResume();
        showLevels();
    }

    protected String levelGroup() {
        return "simple";
    }

    protected String packTitle(int pack) {
        return getString(R.string.pack_word, pack);
    }

    protected LevelState levelState(int levelNumber) {
        // Level 1 maps to store index 0, the one LevelStore starts UNLOCKED.
        return LevelStore.getInstance(this).getLevelState(levelNumber - 1);
    }

    protected Class<?> levelScreen(int levelNumber) {
        // The tutorial flag is reread on each tap, so passing the tutorial switches level 1 to the
        // normal screen on the next tap.
        boolean tutorialPassed = getSharedPreferences("com.logicpuzzle.connectpipes.plumber.preferences", MODE_PRIVATE)
                .getBoolean("com.logicpuzzle.connectpipes.plumber.TUTORIAL_ALREADY_PASSED", false);
        return levelNumber == 1 && !tutorialPassed ? TrainingScreenGamePlay.class : DorteLixPlay.class;
    }

    private void openLevel(int levelNumber) {
        Intent intent = new Intent(this, levelScreen(levelNumber));
        // The game screen gets the group folder and the 1-based level number.
        intent.putExtra("com.logicpuzzle.connectpipes.plumber.levelgroup", levelGroup());
        intent.putExtra("com.logicpuzzle.connectpipes.plumber.levelnum", levelNumber);
        startActivity(intent);
    }

    private void showLevels() {
        listLayout.removeAllViews();
        String[] files;
        try {
            // The number of files in the group folder sets how many levels appear; a missing or
            // unreadable folder shows none.
            files = getAssets().list("levels/" + levelGroup());
        } catch (IOException e) {
            files = new String[0];
        }
        LinearLayout row = null;
        for (int n = 1; n <= files.length; n++) {
            // A title opens every pack of 16: level 17 gives (17-1) % 16 == 0 and pack (16 / 16) +
            // 1 = 2.
            if ((n - 1) % PACK_SIZE == 0) {
                TextView title = new TextView(this);
                title.setText(packTitle((n - 1) / PACK_SIZE + 1));
                listLayout.addView(title);
            }
            // Every fourth level starts a new row; level 1 always does, so row is set before first
            // use.
            if ((n - 1) % ROW_SIZE == 0) {
                row = new LinearLayout(this);
                listLayout.addView(row);
            }
            final int levelNumber = n;
            final LevelState state = levelState(n);
            StringBuilder label = new StringBuilder().append(n).append('\n');
            // Stars count from POINTS1: POINTS2 (ordinal 3) runs the loop for 2 and 3, giving two
            // stars; LOCKED and UNLOCKED give none.
            for (int star = LevelState.POINTS1.ordinal(); star <= state.ordinal(); star++) {
                label.append('\u2605');
            }
            Button button = new Button(this);
            button.setText(label);
            button.setEnabled(state != LevelState.LOCKED);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (state != LevelState.LOCKED) {
                        openLevel(levelNumber);
                    }
                }
            });
            row.addView(button);
        }
    }
}
