package com.dortelix.logicpuzzle.pipeline;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.dortelix.logicpuzzle.pipeline.pipes.AnglePipe;
import com.dortelix.logicpuzzle.pipeline.pipes.Direction;
import com.dortelix.logicpuzzle.pipeline.pipes.DoubleAnglePipe;
import com.dortelix.logicpuzzle.pipeline.pipes.DoubleTubePipe;
import com.dortelix.logicpuzzle.pipeline.pipes.EmptyPipe;
import com.dortelix.logicpuzzle.pipeline.pipes.EndPipe;
import com.dortelix.logicpuzzle.pipeline.pipes.Pipe;
import com.dortelix.logicpuzzle.pipeline.pipes.PipeInfo;
import com.dortelix.logicpuzzle.pipeline.pipes.PipeType;
import com.dortelix.logicpuzzle.pipeline.pipes.RotationResult;
import com.dortelix.logicpuzzle.pipeline.pipes.TubePipe;
import com.dortelix.logicpuzzle.pipeline.pipes.ValvePipe;

import java.util.ArrayList;

/**
 * This class represents game board, that contains tiles and is responsible
 * for checking results of the game.
 */

public class PipeBoard {

    // various parameters
    private int rows = 0;
    private int columns = 0;
    private int valveRow = 0;
    private int valveCol = 0;

    // flags, variables, pipe board itself and segments of the path
    private Pipe [][] tiles;
    private ArrayList<PipeInfo> pathVertices;
    private ArrayList<PathCell> segments;
    private boolean[][] frozen; // true, if a tile is frozen
    private boolean emptyHintUsed = false;
    private boolean pathHintUsed = false;

    private int lastIndex;
    private int seconds = 0;
    /**
     * Construct Pipe board with given tiles info.
     */
    public PipeBoard(int[][] grid, ArrayList<PathCell> allSegments, int levelHeight, int levelWidth)
    {
        rows = levelHeight;
        columns = levelWidth;

        tiles = new Pipe[rows][columns];

        pathVertices = new ArrayList<>();
        segments = allSegments;

        frozen = new boolean[rows][columns];

        for(int i = 0; i < rows; i ++)
        {
            for(int j = 0; j < columns; j ++)
            {
                // Each grid cell packs two decimal digits, type then state. For example, 23 gives
                // type 2 (an AnglePipe) in state 3. Any type outside 1..7 leaves the cell null.
                int type = grid[i][j] / 10;
                int state = grid[i][j] % 10;

                switch(type)
                {
                    case 1:
                        tiles[i][j] = new TubePipe(state);
                        break;
                    case 2:
                        tiles[i][j] = new AnglePipe(state);
                        break;
                    case 3:
                        tiles[i][j] = new DoubleTubePipe(state);
                        break;
                    case 4:
                        tiles[i][j] = new DoubleAnglePipe(state);
                        break;
                    case 5:
                        tiles[i][j] = new ValvePipe(state);
                        // If more than one valve cell exists, the last one scanned in row-major
                        // order is kept.
                        valveRow = i;
                        valveCol = j;
                        break;
                    case 6:
                        tiles[i][j] = new EndPipe(state);
                        break;
                    case 7:
                        tiles[i][j] = new EmptyPipe(state);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Resets only this board's hint flags, hint index and timer. The level and sound keys in the
     * same file are left alone.
     */
    public void resetPreferences(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(
                "com.logicpuzzle.connectpipes.plumber.preferences", Context.MODE_PRIVATE).edit();
        editor.putBoolean("com.logicpuzzle.connectpipes.plumber.EMPTY_HINT_USED", false);
        editor.putBoolean("com.logicpuzzle.connectpipes.plumber.CONSTRUCT_PATH_HINT_USED", false);
        editor.putInt("com.logicpuzzle.connectpipes.plumber.LAST_INDEX", 0);
        editor.putInt("com.logicpuzzle.connectpipes.plumber.SECONDS", 0);
        editor.apply();
    }

    /**
     * restoreSegments and hasHintsLeft read lastIndex, so this has to run first for them to see
     * the saved session. Missing keys fall back to no hints used, index 0 and 0 seconds.
     */
    public void loadPreferences(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                "com.logicpuzzle.connectpipes.plumber.preferences", Context.MODE_PRIVATE);
        emptyHintUsed = prefs.getBoolean("com.logicpuzzle.connectpipes.plumber.EMPTY_HINT_USED", false);
        pathHintUsed = prefs.getBoolean("com.logicpuzzle.connectpipes.plumber.CONSTRUCT_PATH_HINT_USED", false);
        lastIndex = prefs.getInt("com.logicpuzzle.connectpipes.plumber.LAST_INDEX", 0);
        seconds = prefs.getInt("com.logicpuzzle.connectpipes.plumber.SECONDS", 0);
    }

    public ArrayList<PathCell> getSegments() {
        return segments;
    }

    public int getSeconds() {
        return seconds;
    }

    /**
     * Traces the path beginning with user's rotation of the valve.
     */
    private boolean tracePath(int row, int column)
    {
        // clear path vertices for keeping new user's result.
        pathVertices.clear();
        // The valve is entered from nowhere, so the trace starts with NO_WAY as the entry side.
        Direction from = Direction.NO_WAY;

        Log.i("New Vertex:", row + " " + column);

        // add the valve pipe to the beginning
        pathVertices.add(new PipeInfo(row, column, tiles[row][column].getShape(),
                Direction.NO_WAY, true));

        // Each step asks the current tile where flow leaves, given the side it entered from, and
        // then moves one cell that way.
        while(row >= 0 && row < rows && column >= 0 && column < columns)
        {
            Direction to = tiles[row][column].getOutput(from);

            // change the position according to the direction
            switch(to)
            {
                case DOWN:
                    row ++;
                    break;
                case RIGHT:
                    column ++;
                    break;
                case LEFT:
                    column --;
                    break;
                case UP:
                    row --;
                    break;
                case NO_WAY:
                    return false;
            }

            // A cell already on this path is still appended, but marked false so a revisit can be
            // told apart from a first visit.
            boolean patterned = true;

            // check, whether current tile was already visited on this path
            for(PipeInfo info: pathVertices)
            {
                if(info.row == row && info.column == column)
                {
                    patterned = false;
                    break;
                }
            }

            // Leaving the grid ends the trace without a path.
            if(row >= 0 && row < rows && column >= 0 && column < columns)
            {
                pathVertices.add(new PipeInfo(row, column, tiles[row][column].getShape(),
                        opposite(to), patterned));

                // path is found, since it reached the sink pipe
                if(tiles[row][column].getType() == PipeType.END)
                {
                    return true;
                }
                else
                {
                    // The next tile is entered through the side opposite the exit just taken.
                    from = opposite(to);
                    Log.i("New Vertex:", row + " " + column + " We came from " + from);
                }
            }
            else
            {
                return false;
            }
        }

        return false;
    }

    /**
     * Checks whether current board had unused hints, that could be applied on a later stage.
     */
    public boolean hasHintsLeft()
    {
        // Hints need at least 4 segments, since a budget of size / 4 would otherwise be 0. For
        // example, 3 segments give no hints. They also need segments left after lastIndex.
        return (segments.size() / 4 > 0 && lastIndex < segments.size());
    }

    /**
     * Applies the next few segments of the path to the corresponding pipes.
     */
    public ArrayList<PathCell> applyNextSegments()
    {
        ArrayList<PathCell> hintSegments = new ArrayList<>();
        // Each call spends a budget of a quarter of the path, rounded down, so 10 segments allow 2
        // per call. Leading segments whose tile already has the solution state are applied for
        // free. The budget starts shrinking at the first mismatch and then drops for every segment
        // after it.
        int numberOfHints = segments.size() / 4;
        boolean isPrefixSegment = true;

        int i;
        for(i = lastIndex; numberOfHints > 0 && i < segments.size(); i ++)
        {
            Log.i("Correct", "index = " + i);

            int row = segments.get(i).getRow();
            int column = segments.get(i).getColumn();

            if(!isPrefixSegment)
            {
                Log.i("Correct", "!isPrefixSegment");
                --numberOfHints;
            }
            else
            {
                if(segments.get(i).getState() != tiles[row][column].getState())
                {
                    Log.i("Correct", "Need rotation");
                    --numberOfHints;
                    isPrefixSegment = false;
                }
            }

            Log.i("Correct", "Valve Type " + tiles[row][column].getType());

            // END tiles still use up budget and advance the index, but are never frozen or
            // changed.
            if(tiles[row][column].getType() == PipeType.END)
                continue;

            // Applied cells are frozen and forced into the solution state. The caller gets the
            // list back to redraw them.
            frozen[row][column] = true;
            tiles[row][column].setState(segments.get(i).getState());
            hintSegments.add(new PathCell(row, column, segments.get(i).getState()));
        }

        // lastIndex points at the first segment not yet applied, so the next call resumes there.
        // saveProgress stores it between sessions.
        lastIndex = i;
        pathHintUsed = true;

        return hintSegments;
    }

    /**
     * Applies the segments from previous sessions to the designated pipes.
     */
    public ArrayList<PathCell> restoreSegments()
    {
        ArrayList<PathCell> hintSegments = new ArrayList<>();
        boolean isPrefixSegment = true;

        int i;
        // Replays the segments already granted in an earlier session, from index 0 up to the saved
        // lastIndex, with the same freezing and END skipping as applyNextSegments.
        for(i = 0; i < lastIndex && i < segments.size(); i ++)
        {
            Log.i("Correct", "index = " + i);

            int row = segments.get(i).getRow();
            int column = segments.get(i).getColumn();

            if(!isPrefixSegment)
            {
                Log.i("Correct", "!isPrefixSegment");
            }
            else
            {
                if(segments.get(i).getState() != tiles[row][column].getState())
                {
                    Log.i("Correct", "Need rotation");
                    isPrefixSegment = false;
                }
            }

            Log.i("Correct", "Valve Type " + tiles[row][column].getType());

            if(tiles[row][column].getType() == PipeType.END)
                continue;

            frozen[row][column] = true;
            tiles[row][column].setState(segments.get(i).getState());
            hintSegments.add(new PathCell(row, column, segments.get(i).getState()));
        }

        lastIndex = i;
        pathHintUsed = true;

        return hintSegments;
    }

    /**
     * Returns {@code true}, if path hint for this board was already used.
     */
    public boolean isPathHintUsed()
    {
        return pathHintUsed;
    }

    /**
     * Replaces tiles that are not part of the path with empty pipes.
     * @return Always {@link HintResult#SUCCEED}
     */
    public HintResult clearUnusedTiles() {
        int count = 0;
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < columns; j++) {
                // Whether a cell is on the path is decided by PathCell.equals against a probe with
                // state 0. Cells not found, valve and end included, become empty pipes.
                if (!segments.contains(new PathCell(i, j, 0))) {
                    tiles[i][j] = new EmptyPipe(0);
                    ++count;
                }
            }
        }
        Log.i("Hint", "" + count);

        emptyHintUsed = true;

        // the result of Empty Pipes hint is always a success.
        return HintResult.SUCCEED;
    }

    /**
     * Returns the opposite direction (useful for some comparisons and switches)
     */
    private Direction opposite(Direction dir)
    {
        switch(dir)
        {
            case UP:
                return Direction.DOWN;
            case DOWN:
                return Direction.UP;
            case LEFT:
                return Direction.RIGHT;
            case RIGHT:
                return Direction.LEFT;
        }

        // NO_WAY has no opposite and maps to itself.
        return Direction.NO_WAY;
    }

    /**
     * Rotates the tile with given position and returns whether tile was rotated or not
     * depending on its type.
     */
    public RotationResult rotateTile(int rowNumber, int columnNumber)
    {
        // Coordinates outside the board are rejected before the tiles array is indexed.
        if(rowNumber < 0 || rowNumber >= rows || columnNumber < 0 || columnNumber >= columns)
        {
            return RotationResult.CANNOT_ROTATE;
        }

        // Only TUBE tiles turn on a tap. Tapping the valve runs the path trace instead of rotating
        // it.
        if(tiles[rowNumber][columnNumber].getType() == PipeType.TUBE)
        {
            tiles[rowNumber][columnNumber].advance();
            return RotationResult.ROTATED;
        }
        else if(tiles[rowNumber][columnNumber].getType() == PipeType.END)
        {
            return RotationResult.CANNOT_ROTATE;
        }
        else if(tiles[rowNumber][columnNumber].getType() == PipeType.VALVE)
        {
            if(tracePath(rowNumber, columnNumber))
            {
                return RotationResult.PATH_FOUND;
            }
            else
            {
                return RotationResult.NO_PATH_FOUND;
            }
        }
        else
        {
            return RotationResult.CANNOT_ROTATE;
        }
    }

    /**
     * Returns the vertices of the last traced path.
     */
    public ArrayList<PipeInfo> getPathVertices()
    {
        // This is the same list that the next trace clears and refills.
        return pathVertices;
    }

    /**
     * Returns the tile at the given position.
     */
    public Pipe getTile(int row, int column)
    {
        return tiles[row][column];
    }

    /**
     * Returns {@code true} if pipe is frozen
     */
    public boolean isFrozen(int row, int col)
    {
        Log.i("Freezed ", rows + " " + columns);
        return frozen[row][col];
    }

    public void unfreeze(int row, int col)
    {
        frozen[row][col] = false;
    }



    /**
     * @return Returns {@code true}, if empty pipes hint was already used for this board
     */
    public boolean isEmptyHintUsed()
    {
        return emptyHintUsed;
    }

    /**
     * Saves the progress of the board to restore in the later sessions.
     *
     * @param context The context from which this function was called.
     * @param elapsedTime The time that has elapsed before current board was left.
     */
    public void saveProgress(Context context, int elapsedTime)
    {
        // Writes the keys that loadPreferences reads. The time stored is elapsedTime, not the
        // seconds field.
        SharedPreferences.Editor editor = context.getSharedPreferences(
                "com.logicpuzzle.connectpipes.plumber.preferences", Context.MODE_PRIVATE).edit();
        editor.putBoolean("com.logicpuzzle.connectpipes.plumber.EMPTY_HINT_USED", isEmptyHintUsed());
        editor.putBoolean("com.logicpuzzle.connectpipes.plumber.CONSTRUCT_PATH_HINT_USED", isPathHintUsed());
        editor.putInt("com.logicpuzzle.connectpipes.plumber.LAST_INDEX", lastIndex);
        editor.putInt("com.logicpuzzle.connectpipes.plumber.SECONDS", elapsedTime);
        editor.apply();
    }
}
