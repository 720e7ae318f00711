/*
 * Visual shapes; each Pipe subclass returns one from getShape.
 */
package com.dortelix.logicpuzzle.pipeline.pipes;

public enum PipeShape {
    TUBE,
    ANGLE,
    DOUBLE_TUBE,
    DOUBLE_ANGLE,
    VALVE,
    END_TUBE,
    EMPTY_TUBE
}
