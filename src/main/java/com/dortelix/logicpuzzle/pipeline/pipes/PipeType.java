/*
 * Broad role of a piece; TUBE covers four different shapes.
 */
package com.dortelix.logicpuzzle.pipeline.pipes;

public enum PipeType
{
	TUBE,
	VALVE,
	END,
	EMPTY
}
