/*
 * Cell sides, plus NO_WAY for blocked flow and FINISH at an end piece.
 */
package com.dortelix.logicpuzzle.pipeline.pipes;

public enum Direction
{
	UP,
	DOWN,
	RIGHT,
	LEFT,
	NO_WAY,
	FINISH
}
