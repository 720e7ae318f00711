/*
 * Elbow piece with four rotations, each joining two adjacent sides. getOutput returns the side
 * that flow entering from input leaves by, or NO_WAY when that side is closed in the current
 * state.
 */
package com.dortelix.logicpuzzle.pipeline.pipes;

public class AnglePipe extends Pipe
{
	public AnglePipe(int startState)
	{
		super(startState);
		// advance cycles 0, 1, 2, 3, 0.
		maxStates = 4;
	}

	@Override
	public Direction getOutput(Direction input)
	{
		switch (state)
		{
			// State 0 joins UP and RIGHT: an UP input returns RIGHT.
			case 0:
				if (input == Direction.UP)
					return Direction.RIGHT;
				else if (input == Direction.RIGHT)
					return Direction.UP;
				return Direction.NO_WAY;

			case 1:
				if (input == Direction.RIGHT)
					return Direction.DOWN;
				else if (input == Direction.DOWN)
					return Direction.RIGHT;
				return Direction.NO_WAY;

			case 2:
				if (input == Direction.LEFT)
					return Direction.DOWN;
				else if (input == Direction.DOWN)
					return Direction.LEFT;
				return Direction.NO_WAY;

			case 3:
				if (input == Direction.LEFT)
					return Direction.UP;
				else if (input == Direction.UP)
					return Direction.LEFT;
				return Direction.NO_WAY;
		}

		// Reached for states outside 0 to 3, which setState does not prevent.
		return Direction.NO_WAY;
	}

	@Override
	public PipeType getType()
	{
		return PipeType.TUBE;
	}

	@Override
	public PipeShape getShape() {
		return PipeShape.ANGLE;
	}

	@Override
	public String toString()
	{
		switch (state)
		{
			case 0:
				return "|_";
			case 1:
				return "|-";
			case 2:
				return "-|";
			case 3:
				return "_|";
		}

		return "X";
	}

	@Override
	public int getTypeCode()
	{
		// Code 2 for this shape.
		return 2;
	}
}
