/*
 * Plain mutable holder for one piece's grid position, shape, direction and locked flag, with no
 * validation.
 */
package com.dortelix.logicpuzzle.pipeline.pipes;

/**
 * Settings of pipe.
 */
public class PipeInfo
{
	public int row;
	public int column;
	public PipeShape shape;
	public Direction direction;
	public boolean locked;
	
	public PipeInfo(int row, int column, PipeShape shape, Direction direction, boolean locked)
	{
		this.row = row;
		this.column = column;
		this.shape = shape;
		this.direction = direction;
		this.locked = locked;
	}
}
