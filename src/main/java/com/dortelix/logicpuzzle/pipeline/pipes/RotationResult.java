/*
 * Possible outcomes when a piece is rotated.
 */
package com.dortelix.logicpuzzle.pipeline.pipes;

public enum RotationResult
{
	ROTATED,
	NO_PATH_FOUND,
	PATH_FOUND,
	CANNOT_ROTATE,
}
