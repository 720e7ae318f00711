/*
 * Crossing of a vertical and a horizontal tube. getOutput ignores state and always passes flow
 * straight across, so rotating changes only the text from toString.
 */
package com.dortelix.logicpuzzle.pipeline.pipes;

public class DoubleTubePipe extends Pipe {
    public DoubleTubePipe(int startState){
        super(startState);
        // advance toggles 0 and 1, which has no effect on flow.
        maxStates = 2;
    }

    @Override
    public Direction getOutput(Direction input) {
        // Example: a LEFT input returns RIGHT whatever the state.
        if (input == Direction.DOWN) {
            return Direction.UP;
        } else if (input == Direction.UP) {
            return Direction.DOWN;
        } else if (input == Direction.LEFT) {
            return Direction.RIGHT;
        } else if (input == Direction.RIGHT) {
            return Direction.LEFT;
        }
        return Direction.NO_WAY;
    }

    @Override
    public PipeType getType() {
        return PipeType.TUBE;
    }

    @Override
    public PipeShape getShape() {
        return PipeShape.DOUBLE_TUBE;
    }

    @Override
    public String toString() {
        switch (state) {
            case 0:
                return "##";
            case 1:
                return "HH";
        }

        return "X";
    }

    @Override
    public int getTypeCode() {
        return 3;
    }
}
