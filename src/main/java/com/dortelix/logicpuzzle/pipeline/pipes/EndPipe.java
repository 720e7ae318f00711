/*
 * Terminal piece. getOutput returns FINISH for any input in any state, and advance is disabled, so
 * its state only changes through setState.
 */
package com.dortelix.logicpuzzle.pipeline.pipes;

public class EndPipe extends Pipe {
    public EndPipe(int startState){
        super(startState);
    }

    @Override
    public PipeType getType() {
        return PipeType.END;
    }

    @Override
    public Direction getOutput(Direction input) {
        // Input and state are both ignored here.
        return Direction.FINISH;
    }

    @Override
    public String toString() {
        switch (state) {
            case 0:
                return "|F";
            case 1:
                return "F-";
            case 2:
                return "F|";
            case 3:
                return "-F";
        }

        return "X";
    }

    @Override
    public PipeShape getShape() {
        return PipeShape.END_TUBE;
    }

    @Override
    public int getTypeCode() {
        return 6;
    }

    /**
     * The inherited advance would take a remainder by maxStates, which this class leaves at 0 and
     * which would throw ArithmeticException.
     */
    @Override
    public void advance() {
        /// NO MOVE
    }
}
