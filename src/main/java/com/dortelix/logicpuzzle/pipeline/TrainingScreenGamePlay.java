/*
 * A tutorial level built on DorteLixPlay that walks the player through three fixed taps, using a
 * hand icon and a text label. onCreate takes the board's solution, picks solution cells 2, 5 and 0
 * as hintSteps, silences four buttons and records in preferences that the tutorial was passed.
 * createTiles builds the view grid and then calls showHint and applyInitialRotations, both of
 * which need hintSteps and solution. applyInitialRotations sets every solution cell to its solved
 * state and turns the first two hint cells to state 3. onClick accepts only a tap on the current
 * hint cell and counts tutorialStep up as each target state is reached. When the board reports
 * PATH_FOUND it clears the hand and starts the path animation.
 */
package com.dortelix.logicpuzzle.pipeline;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.dortelix.logicpuzzle.pipeline.dialogs.LevelPassedDialog;
import com.dortelix.logicpuzzle.pipeline.housing_ad.ScreenMetrics;
import com.dortelix.logicpuzzle.pipeline.pipes.PipeInfo;
import com.dortelix.logicpuzzle.pipeline.pipes.PipeShape;
import com.dortelix.logicpuzzle.pipeline.pipes.RotationResult;

import java.util.ArrayList;
import java.util.Arrays;

public class TrainingScreenGamePlay extends DorteLixPlay {
    /**
     * Label text per tutorialStep. Steps 0 to 2 show while hints remain, and index 3 is shown only
     * after PATH_FOUND.
     */
    private int[] tutorialTexts = new int[]{R.string.tutorial_text1, R.string.tutorial_text2, R.string.tutorial_text3, R.string.tutorial_text4};
    /**
     * Cells with their solved rotation states, as returned by the board; applyInitialRotations
     * restores all of them.
     */
    private ArrayList<PathCell> solution;
    /**
     * Index into hintSteps of the cell the player must tap next. It equals hintSteps.size() (3)
     * once the tutorial is over, and from then on onClick ignores taps.
     */
    private int tutorialStep = 0;
    private ArrayList<PathCell> hintSteps;
    /**
     * The view currently showing the hand; showHint clears it before the hand moves to the next
     * cell.
     */
    private ImageView handIcon;
    private ArrayList<PipeInfo> tiles;

    protected void onPrepare() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tiles = board.getPathVertices();
        solution = board.getSegments();
        System.out.println("training__ solution = " + Arrays.toString(solution.toArray()));

        // The three taps in order are solution cells 2, 5 and 0, so the solution must hold at
        // least six cells.
        hintSteps = new ArrayList<PathCell>();
        hintSteps.add(solution.get(2));
        hintSteps.add(solution.get(5));
        hintSteps.add(solution.get(0));

        // Removing these listeners makes the hint, remove-hint, coins and sound buttons inert
        // during the tutorial.
        constructHintButton.setOnClickListener(null);
        removeHintButton.setOnClickListener(null);
        coinsButton.setOnClickListener(null);
        soundButton.setOnClickListener(null);

        // The passed flag is written as soon as the tutorial opens, not when it is completed.
        SharedPreferences prefs = getSharedPreferences("com.logicpuzzle.connectpipes.plumber.preferences", MODE_PRIVATE);
        SharedPreferences.Editor sharedPrefsEditor = prefs.edit();
        sharedPrefsEditor.putBoolean("com.logicpuzzle.connectpipes.plumber.TUTORIAL_ALREADY_PASSED", true);
        sharedPrefsEditor.apply();
    }

    @Override
    protected void createTiles() {
        // Each non-empty plain cell's RelativeLayout holds the tile view as child 0 and the hand
        // view flowIndicator as child 1. A valve layout holds the coin view, the tile and
        // flowIndicator, so its hand view is child 2. showHint relies on these child positions.
        tileViews = new ImageView[rows][columns];

        boardLayout.removeAllViews();
        for (int i = 0; i < rows; i++) {
            TableRow tableRow = new TableRow(this);
            for (int j = 0; j < columns; j++) {
                tileViews[i][j] = new ImageView(this);
                RelativeLayout layout;
                layout = new RelativeLayout(this);
                // An empty cell still gets an empty RelativeLayout, so every row keeps one child
                // per column.
                if (board.getTile(i, j).getShape() != PipeShape.EMPTY_TUBE) {
                    ImageView flowIndicator = new ImageView(this);

                    if (board.getTile(i, j).getShape() == PipeShape.VALVE) {
                        RelativeLayout valveLayout = new RelativeLayout(this);
                        valveView = new ImageView(this);
                        valveView.setBackgroundResource(R.drawable.valvebg_1);
                        tileViews[i][j].setBackgroundResource(R.drawable.valve1);
                        valveLayout.addView(valveView, cellSize, cellSize);
                        valveLayout.addView(tileViews[i][j], cellSize, cellSize);
                        // The hand view is half a cell wide and is pinned to the bottom-right
                        // corner by the two rules below.
                        valveLayout.addView(flowIndicator, cellSize / 2, cellSize / 2);
                        tableRow.addView(valveLayout, cellSize, cellSize);
                    } else {
                        // Variants start at 1 while pipeDrawables starts at 0.
                        tileViews[i][j].setBackgroundResource(pipeDrawables[board.getTile(i, j).getTypeCode() - 1]);
                        layout.addView(tileViews[i][j], cellSize, cellSize);
                        layout.addView(flowIndicator, cellSize / 2, cellSize / 2);
                    }
                    // setup hand icon
                    ((RelativeLayout.LayoutParams) flowIndicator.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    ((RelativeLayout.LayoutParams) flowIndicator.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

                    // Only non-empty tiles receive taps.
                    tileViews[i][j].setOnClickListener(this);
                }
                // A valve has already added valveLayout to the row, so skipping the unused layout
                // here keeps getChildAt(col) in showHint aligned with the column.
                if (board.getTile(i, j).getShape() != PipeShape.VALVE) {
                    tableRow.addView(layout, cellSize, cellSize);
                }
            }
            boardLayout.addView(tableRow);
        }

        Typeface fnt = Typeface.createFromAsset(getAssets(), "fonts/DimboRegular.ttf");
        tutorialLabel = new TextView(this);
        tutorialLabel.setTextColor(Color.BLACK);
        tutorialLabel.setTextSize(ScreenMetrics.scaleTextSize(getWindowManager(), 26));
        tutorialLabel.setTypeface(fnt);

        RelativeLayout rootLayout = (RelativeLayout) findViewById(R.id.rootLayout);
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        param.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        param.rightMargin = ScreenMetrics.scaleMargin(5);
        // Places the label just below the top panel, against the right edge.
        param.topMargin = topPanelHeight + ScreenMetrics.scaleMargin(2);
        rootLayout.addView(tutorialLabel, param);

        // showHint looks up the hint cell in boardLayout, so it must run after the rows above are
        // added.
        showHint();
        applyInitialRotations();
    }

    TextView tutorialLabel = null;

    protected void onResume2() {

    }

    protected void onReset() {

    }

    @Override
    protected void applyInitialRotations() {
        // control initial state here
        for (int i = 0; i < rotations.length; i++) {
            for (int j = 0; j < rotations[0].length; j++) {
                rotations[i][j] = 0;
            }
        }
        for (PathCell cell : solution) {
            rotations[cell.getRow()][cell.getColumn()] = cell.getState();
            board.getTile(cell.getRow(), cell.getColumn()).setState(cell.getState());
            if (cell.getState() != 0)
                setTileRotation(cell.getRow(), cell.getColumn(), cell.getState());
        }
        // Turns the first two hint cells away from their solved state to 3, so the player must
        // rotate them back. A cell whose target is 1 needs two taps: 3 to 0, then 0 to 1.
        board.getTile(hintSteps.get(0).getRow(), hintSteps.get(0).getColumn()).setState(3);
        rotations[hintSteps.get(0).getRow()][hintSteps.get(0).getColumn()] = 3;
        setTileRotation(hintSteps.get(0).getRow(), hintSteps.get(0).getColumn(), 3);

        board.getTile(hintSteps.get(1).getRow(), hintSteps.get(1).getColumn()).setState(3);
        rotations[hintSteps.get(1).getRow()][hintSteps.get(1).getColumn()] = 3;
        setTileRotation(hintSteps.get(1).getRow(), hintSteps.get(1).getColumn(), 3);
    }

    /**
     * While steps remain, shows tutorialTexts[tutorialStep], clears the previous hand and puts an
     * animated hand on the current hint cell. Once tutorialStep reaches the list size, it only
     * clears the hand on the last hint cell.
     */
    private void showHint() {
        if (tutorialStep == hintSteps.size()) {
            // After the last step the hand sits on child 2 of the last hint cell, which is blanked
            // here.
            int row = hintSteps.get(tutorialStep - 1).getRow();
            int col = hintSteps.get(tutorialStep - 1).getColumn();
            ((ImageView) ((RelativeLayout) ((TableRow) boardLayout.getChildAt(row)).getChildAt(col)).getChildAt(2)).setImageResource(0);
        } else {
            if (handIcon != null) {
                handIcon.setImageResource(0);
            }
            if (tutorialLabel != null) {
                tutorialLabel.setText(tutorialTexts[tutorialStep]);
            }

            int row = hintSteps.get(tutorialStep).getRow();
            int col = hintSteps.get(tutorialStep).getColumn();

            // The last hint cell is expected to have the valve layout, whose hand view is child 2;
            // the other hint cells use child 1 of the plain layout.
            if (tutorialStep == hintSteps.size() - 1) {
                handIcon = ((ImageView) ((RelativeLayout) ((TableRow) boardLayout.getChildAt(row)).getChildAt(col)).getChildAt(2));
            } else {
                handIcon = ((ImageView) ((RelativeLayout) ((TableRow) boardLayout.getChildAt(row)).getChildAt(col)).getChildAt(1));
            }
            handIcon.setImageResource(R.drawable.hand);

            // Shrinks the hand from full to half size; with this constructor the pivot is given in
            // pixels, so it lies near the view's top-left corner.
            ScaleAnimation anim = new ScaleAnimation(
                    1f, 0.5f, // Start and end values for the X axis scaling
                    1f, 0.5f, // Start and end values for the Y axis scaling
                    1f, 1f); // Pivot point of scaling
            anim.setFillAfter(false);
            handIcon.startAnimation(anim);
            anim.setRepeatCount(Animation.INFINITE);
            anim.setDuration(1500);

            handIcon.setImageResource(R.drawable.hand);
        }
    }

    @Override
    protected synchronized void showLevelPassed() {
        // When opened from the main menu, the tutorial just closes instead of showing the
        // level-passed dialog.
        if (getIntent().getBooleanExtra("is_from_main_menu", false)) {
            finish();
        } else {
            if (player != null && player.isPlaying()) {
                player.stop();
            }
            // Together with synchronized, this flag keeps the dialog from being shown more than
            // once.
            if (!levelPassedShown) {
                levelPassedShown = true;

                LevelPassedDialog.showLevelPassed(this, levelNumber, levelState, stars);
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (tutorialStep == hintSteps.size())
            return;
        int i, j;
        i = 0;
        j = 0;
        // A tap on the current hint cell that is not frozen, or is a valve, advances its local
        // rotation modulo 4 (for example 3 becomes 0); valves are not advanced. A tap on any other
        // tile sets i to -1, and the method returns.
        for (; i < rows; i++) {
            for (j = 0; j < columns; j++) {
                if (view.equals(tileViews[i][j])) {
                    if (i == hintSteps.get(tutorialStep).getRow() && j == hintSteps.get(tutorialStep).getColumn() && (!board.isFrozen(i, j) || board.getTile(i, j).getShape() == PipeShape.VALVE)) {
                        Log.i("ij", i + " " + board.getTile(i, j));
                        if (board.getTile(i, j).getShape() != PipeShape.VALVE)
                            rotations[i][j] = (rotations[i][j] + 1) % 4;
                    } else {
                        // -1 marks a wrong tile. On a match the inner break leaves j below
                        // columns, which also ends the outer loop.
                        i = -1;
                    }
                    break;
                }
            }
            if (i == -1)
                return;
            if (j < columns)
                break;
        }
        // no tile matched the clicked view
        if (i == rows) {
            i = 0;
            j = 0;
        }
        RotationResult status = RotationResult.CANNOT_ROTATE;
        // Only the current hint cell is passed to board.rotateTile; otherwise status stays
        // CANNOT_ROTATE and none of the branches below run.
        if (i == hintSteps.get(tutorialStep).getRow() && j == hintSteps.get(tutorialStep).getColumn()) {
            status = board.rotateTile(i, j);
            System.out.println("ij status = " + status.toString());
        }

        System.out.println("training__ = " + status.toString());

        if (status == RotationResult.ROTATED) {
            System.out.println("ij rotation before = " + rotations[i][j]);
            animateRotation(view, rotations[i][j]);

            // rotations already holds the value advanced above; when it equals the hint's target
            // state, the step advances and the hand moves on.
            if (rotations[i][j] == hintSteps.get(tutorialStep).getState()) {
                System.out.println("ij right state");
                tutorialStep++;
                showHint();
            }
        }

        // When this comes at the last hint, the step reaches 3, so the label shows the fourth
        // text, showHint clears the last hand and the flow animation starts from path index 0.
        if (status == RotationResult.PATH_FOUND) {
            tutorialStep++;
            tutorialLabel.setText(tutorialTexts[tutorialStep]);

            ArrayList<PipeInfo> tiles = board.getPathVertices();
            System.out.println("TRAINING__ PATH FOUND");
            for (int r = 0; r < tileViews.length; r++) {
                System.out.print("training__");
                for (int c = 0; c < tileViews[0].length; c++) {
                    System.out.print(" " + rotations[r][c]);
                }
                System.out.println();
            }
            showHint();
            startPathAnimation(tiles, 0);
        }
        // A rotation that leaves no path only prints the rotation grid; the step does not change.
        if (status == RotationResult.NO_PATH_FOUND) {
            System.out.println("TRAINING__ PATH NOT FOUND");
            for (int r = 0; r < tileViews.length; r++) {
                System.out.print("training__");
                for (int c = 0; c < tileViews[0].length; c++) {
                    System.out.print(" " + rotations[r][c]);
                }
                System.out.println();
            }
        }
    }

}
