package com.dortelix.logicpuzzle.pipeline;

import android.content.Context;
import android.util.Log;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Scanner;

/**
 * Reads one level from the assets. The file holds whitespace-separated numbers: rows and
 * columns, the time limit in seconds, rows x columns two-digit tile codes (type then state, as
 * PipeBoard reads them), then the solution path from the valve to the end as row, column, state
 * triples. A missing or malformed file leaves isLoaded() false.
 */
public class LevelFile {
    private LevelData levelData;

    public LevelFile(Context context, String assetPath) {
        try (InputStream in = context.getAssets().open(assetPath)) {
            Scanner scanner = new Scanner(in);
            int rows = scanner.nextInt();
            int columns = scanner.nextInt();
            int timeLimit = scanner.nextInt();
            int[][] grid = new int[rows][columns];
            for (int i = 0; i < rows; i++) {
                for (int j = 0; j < columns; j++) {
                    grid[i][j] = scanner.nextInt();
                }
            }
            ArrayList<PathCell> path = new ArrayList<>();
            while (scanner.hasNext()) {
                int row = scanner.nextInt();
                int column = scanner.nextInt();
                path.add(new PathCell(row, column, scanner.nextInt()));
            }
            if (rows > 0 && columns > 0 && !path.isEmpty()) {
                levelData = new LevelData(rows, columns, grid, path, timeLimit);
            }
        } catch (Exception e) {
            Log.w("LevelFile", "cannot read " + assetPath, e);
        }
    }

    public boolean isLoaded() {
        return levelData != null;
    }

    public LevelData getLevelData() {
        return levelData;
    }
}
