/*
 * Holds one level as given: its size, its grid of tile codes, its path cells and its time limit,
 * each returned by a plain getter.
 */
package com.dortelix.logicpuzzle.pipeline;

import java.util.ArrayList;

public class LevelData {

    private int width;
    private int height;
    private int[][] grid;
    private ArrayList<PathCell> segments;
    private int timeLimit;

    /**
     * Takes height before width; the grid and list are stored by reference, not copied.
     */
    public LevelData(int height, int width, int[][] grid,  ArrayList<PathCell> segments, int timeLimit) {
        this.grid = grid;
        this.width = width;
        this.height = height;
        this.segments = segments;
        this.timeLimit = timeLimit;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int[][] getGrid() {
        return grid;
    }

    public int getTimeLimit() {
        return timeLimit;
    }

    public ArrayList<PathCell> getSegments() {
        return segments;
    }

}
