/*
 * Blank cell that blocks all flow. It inherits TubePipe's two states, so advance still toggles
 * state, but getOutput always returns NO_WAY.
 */
package com.dortelix.logicpuzzle.pipeline.pipes;

public class EmptyPipe extends TubePipe {
    public EmptyPipe(int startState){
        super(startState);
    }

    @Override
    public Direction getOutput(Direction input) {

        return Direction.NO_WAY;
    }

    @Override
    public PipeType getType() {
        return PipeType.EMPTY;
    }

    @Override
    public PipeShape getShape() {
        return PipeShape.EMPTY_TUBE;
    }

    @Override
    public String toString() {
        return "  ";
    }

    @Override
    public int getTypeCode() {
        return 7;
    }
}
