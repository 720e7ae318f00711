package com.dortelix.logicpuzzle.pipeline;

/**
 * One cell of a level's solution path: its position and the state that connects the path.
 * Two cells are equal when they stand at the same position, whatever their state.
 */
public class PathCell {
    private int row;
    private int column;
    private int state;

    public PathCell(int row, int column, int state) {
        this.row = row;
        this.column = column;
        this.state = state;
    }

    public int getRow() {
        return row;
    }

    public int getColumn() {
        return column;
    }

    public int getState() {
        return state;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof PathCell)) {
            return false;
        }
        PathCell cell = (PathCell) o;
        return row == cell.row && column == cell.column;
    }

    @Override
    public int hashCode() {
        return row * 31 + column;
    }
}
