/*
 * Source piece. It accepts no incoming flow and emits flow from one side chosen by its state: 0
 * UP, 1 RIGHT, 2 DOWN, 3 LEFT. advance is disabled, so its orientation changes only through
 * setState.
 */
package com.dortelix.logicpuzzle.pipeline.pipes;

public class ValvePipe extends Pipe {
    public ValvePipe(int startState) {
        super(startState);
    }

    /**
     * maxStates stays 0 here, so the inherited advance would throw ArithmeticException.
     */
    @Override
    public void advance() {
        /// NO MOVE
    }

    @Override
    public PipeType getType() {
        return PipeType.VALVE;
    }

    @Override
    public Direction getOutput(Direction input) {
        // Any real direction is blocked; only a NO_WAY query returns the valve's outflow side.
        if (input != Direction.NO_WAY) {
            return Direction.NO_WAY;
        }

        Direction output;
        switch(state) {
            // Example: state 2 queried with NO_WAY returns DOWN.
            case 0:
                output = Direction.UP;
                break;
            case 1:
                output = Direction.RIGHT;
                break;
            case 2:
                output = Direction.DOWN;
                break;
            case 3:
                output = Direction.LEFT;
                break;
            default:
                // States outside 0 to 3 emit nothing.
                output = Direction.NO_WAY;
                break;
        }
        return output;
    }

    @Override
    public String toString() {
        switch (state) {
            case 0:
                return "|S";
            case 1:
                return "S-";
            case 2:
                return "S|";
            case 3:
                return "-S";
        }

        return "X";
    }

    @Override
    public PipeShape getShape() {
        return PipeShape.VALVE;
    }

    @Override
    public int getTypeCode() {
        return 5;
    }
}
