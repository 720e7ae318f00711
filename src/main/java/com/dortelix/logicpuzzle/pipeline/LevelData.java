package com.dortelix.logicpuzzle.pipeline;

import java.util.ArrayList;

public class LevelData {

    private int width;
    private int height;
    private int[][] grid;
    private ArrayList<PathCell> segments;
    private int timeLimit;

    /**
     * Takes height before width, the same order as PipeBoard's levelHeight and levelWidth. The
     * grid and segments are kept as passed in.
     */
    public LevelData(int h, int w, int[][] z,  ArrayList<PathCell> p, int t) {
        grid = z;
        width = w;
        height = h;
        segments = p;
        timeLimit = t;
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
