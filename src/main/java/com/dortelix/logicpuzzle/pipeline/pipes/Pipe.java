/*
 * Base for all pieces: holds the current rotation state and how many states the piece cycles
 * through, and leaves flow mapping, type, shape and code to each subclass.
 */
package com.dortelix.logicpuzzle.pipeline.pipes;

/**
 * Logical model of a rotatable pipe piece.
 */
public abstract class Pipe
{
	protected int state;
	/**
	 * Subclasses that keep the base advance must set this above 0, or the remainder throws
	 * ArithmeticException.
	 */
	protected int maxStates;
	
	public Pipe(int startState)
	{
		state = startState;
	}
	
	abstract public Direction getOutput(Direction input);
	abstract public PipeType getType();
	abstract public PipeShape getShape();
	abstract public int getTypeCode();

	public int getState()
	{

		return state;
	}
	
	public void advance()
	{
		// Wraps to 0: state 3 with maxStates 4 becomes 0.
		state = (state + 1) % maxStates;
	}

	/**
	 * No range check; states outside a shape's cases make getOutput return NO_WAY and toString
	 * return X.
	 */
	public void setState(int newState)
	{
		state = newState;
	}
}
