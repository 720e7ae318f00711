/*
 * Straight pipe with two rotations: state 0 is vertical, joining UP and DOWN, and state 1 is
 * horizontal, joining LEFT and RIGHT. getOutput returns the opposite side for an input on the open
 * axis and NO_WAY otherwise. EmptyPipe extends this class.
 */
package com.dortelix.logicpuzzle.pipeline.pipes;

public class TubePipe extends Pipe
{
	public TubePipe(int startState)
	{
		super(startState);
		// advance toggles 0 and 1; EmptyPipe inherits this value.
		maxStates = 2;
	}

	@Override
	public Direction getOutput(Direction input)
	{
		switch (state)
		{
			case 0:
				if (input == Direction.DOWN)
					return Direction.UP;
				else if (input == Direction.UP)
					return Direction.DOWN;
				return Direction.NO_WAY;

			case 1:
				// Example: state 1 with a LEFT input returns RIGHT, while an UP input returns
				// NO_WAY.
				if (input == Direction.LEFT)
					return Direction.RIGHT;
				else if (input == Direction.RIGHT)
					return Direction.LEFT;
				return Direction.NO_WAY;
		}

		// Reached for states outside 0 and 1.
		return Direction.NO_WAY;
	}

	@Override
	public PipeType getType()
	{
		return PipeType.TUBE;
	}

	@Override
	public PipeShape getShape() {
		return PipeShape.TUBE;
	}

	@Override
	public String toString()
	{
		switch (state)
		{
			case 0:
				return "||";
			case 1:
				return "--";
		}

		return "X";
	}

	@Override
	public int getTypeCode()
	{
		return 1;
	}
}
