/*
 * Two elbows sharing one cell, with two rotations. Each state pairs all four sides, so any real
 * direction passes through: state 0 joins UP with RIGHT and LEFT with DOWN, and state 1 joins
 * RIGHT with DOWN and LEFT with UP.
 */
package com.dortelix.logicpuzzle.pipeline.pipes;

public class DoubleAnglePipe extends Pipe
{
	public DoubleAnglePipe(int startState)
	{
		super(startState);
		// advance toggles between 0 and 1.
		maxStates = 2;
	}

	@Override
	public Direction getOutput(Direction input)
	{
		switch (state)
		{
			case 0:
				// Example: state 0 with a LEFT input returns DOWN.
				if (input == Direction.UP)
					return Direction.RIGHT;
				else if (input == Direction.RIGHT)
					return Direction.UP;
				else if (input == Direction.LEFT)
					return Direction.DOWN;
				else if (input == Direction.DOWN)
					return Direction.LEFT;
				return Direction.NO_WAY;

			case 1:
				// Example: state 1 with an UP input returns LEFT.
				if (input == Direction.RIGHT)
					return Direction.DOWN;
				else if (input == Direction.DOWN)
					return Direction.RIGHT;
				else if (input == Direction.LEFT)
					return Direction.UP;
				else if (input == Direction.UP)
					return Direction.LEFT;
				return Direction.NO_WAY;
		}

		return Direction.NO_WAY;
	}

	@Override
	public PipeType getType()
	{
		return PipeType.TUBE;
	}

	@Override
	public PipeShape getShape() {
		return PipeShape.DOUBLE_ANGLE;
	}

	@Override
	public String toString()
	{
		switch (state)
		{
			case 0:
				return "()";
			case 1:
				return ")(";
		}

		return "X";
	}

	@Override
	public int getTypeCode()
	{
		return 4;
	}
}
