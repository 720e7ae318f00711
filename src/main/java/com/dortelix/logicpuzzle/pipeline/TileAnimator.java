/*
 * The constructor picks one AnimationDrawable from flowScheduler through a nested switch, first on
 * pipe shape and then on flow direction. The tile's rotation step in rotationArray (0 to 3)
 * decides between forward and backward frames. It puts that drawable into matrix[row][column] and
 * reads it back to keep for start, and it also stores the flow duration from flowScheduler. For a
 * valve it additionally fills valveView with a coin animation chosen by stars and starts it
 * immediately. start only plays what the constructor stored, so it must follow construction.
 */
package com.dortelix.logicpuzzle.pipeline;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;

import com.dortelix.logicpuzzle.pipeline.pipes.PipeInfo;
import com.dortelix.logicpuzzle.pipeline.pipes.PipeShape;

/**
 * Puts the flow animation for one pipe tile into its view. The animation depends on shape, flow
 * direction, lock state and the tile's rotation, and start plays it later.
 */
public class TileAnimator {
	/**
	 * The drawable read back from the tile view after the switch; start plays it.
	 */
	private AnimationDrawable animation = null;
	private long duration = 0;

	/**
	 * The pipe this animator was built for; the END_TUBE branch reads its direction through this
	 * field.
	 */
	private PipeInfo tile;

    public TileAnimator(PipeFlowScheduler flowScheduler, PipeInfo pipe, Integer[][] rotationArray, ImageView[][] matrix,
                        int stars, ImageView valveView) {
		tile = pipe;
		animation = new AnimationDrawable();

		// Row and column of the pipe, used both to pick the view and to look up its rotation step.
		int i = pipe.row;
		int j = pipe.column;

		PipeShape flowSeg = pipe.shape;

		matrix[i][j].setLayerType(View.LAYER_TYPE_SOFTWARE, null);

		switch (flowSeg) {
		case TUBE:
			matrix[i][j].setImageDrawable(flowScheduler.getTubeFlow());
			break;
		// ANGLE: for each flow direction exactly two rotation steps get a drawable, one forward
		// and one backward. For example, UP with step 0 gives forward and UP with step 3 gives
		// backward. Any other step leaves the view's current drawable in place.
		case ANGLE:
			switch (pipe.direction) {
			case UP:
				if (rotationArray[i][j] == 0) {
                    matrix[i][j].setImageDrawable(flowScheduler.getAngleForwardFlow());
                    // This break leaves the inner switch, so the second test is skipped when the
                    // step is 0.
                    break;
				}
				if (rotationArray[i][j] == 3) {
                    matrix[i][j].setImageDrawable(flowScheduler.getAngleBackwardFlow());
				}
                break;
			case DOWN:
				if (rotationArray[i][j] == 1) {
                    matrix[i][j].setImageDrawable(flowScheduler.getAngleBackwardFlow());
                    break;
				}
				if (rotationArray[i][j] == 2) {
                    matrix[i][j].setImageDrawable(flowScheduler.getAngleForwardFlow());
				}
                break;
			case LEFT:
				if (rotationArray[i][j] == 2) {
                    matrix[i][j].setImageDrawable(flowScheduler.getAngleBackwardFlow());
                    break;
				}
				if (rotationArray[i][j] == 3) {
                    matrix[i][j].setImageDrawable(flowScheduler.getAngleForwardFlow());
				}
                break;
			case RIGHT:
				if (rotationArray[i][j] == 0) {
                    matrix[i][j].setImageDrawable(flowScheduler.getAngleBackwardFlow());
                    break;
				}
				if (rotationArray[i][j] == 1) {
                    matrix[i][j].setImageDrawable(flowScheduler.getAngleForwardFlow());
				}
				break;
			}
			break;
		// DOUBLE_ANGLE: the parity of the step decides, with odd steps (1, 3) on one side and even
		// steps (0, 2) on the other. For UP and DOWN, odd gives backward; for LEFT and RIGHT, odd
		// gives forward. A locked pipe makes the same choice from the locked drawables.
		case DOUBLE_ANGLE:
			switch (pipe.direction) {
			case UP:
				if (!pipe.locked) {
					if (rotationArray[i][j] == 1 || rotationArray[i][j] == 3)
                        matrix[i][j].setImageDrawable(flowScheduler.getDoubleAngleBackwardFlow());
					else
                        matrix[i][j].setImageDrawable(flowScheduler.getDoubleAngleForwardFlow());
				} else {
					if (rotationArray[i][j] == 1 || rotationArray[i][j] == 3)
                        matrix[i][j].setImageDrawable(flowScheduler.getLockedDoubleAngleBackwardFlow());
					else
                        matrix[i][j].setImageDrawable(flowScheduler.getLockedDoubleAngleForwardFlow());
				}
				break;
			case DOWN:
				if (!pipe.locked) {
					if (rotationArray[i][j] == 1 || rotationArray[i][j] == 3)
                        matrix[i][j].setImageDrawable(flowScheduler.getDoubleAngleBackwardFlow());
					else
                        matrix[i][j].setImageDrawable(flowScheduler.getDoubleAngleForwardFlow());
				} else {
					if (rotationArray[i][j] == 1 || rotationArray[i][j] == 3)
                        matrix[i][j].setImageDrawable(flowScheduler.getLockedDoubleAngleBackwardFlow());
					else
                        matrix[i][j].setImageDrawable(flowScheduler.getLockedDoubleAngleForwardFlow());
				}
				break;
			// Horizontal flow reverses the vertical mapping: step 1 or 3 gives forward here,
			// whereas for UP it gives backward.
			case LEFT:
				if (!pipe.locked) {
					if (rotationArray[i][j] == 1 || rotationArray[i][j] == 3)
                        matrix[i][j].setImageDrawable(flowScheduler.getDoubleAngleForwardFlow());
					else
                        matrix[i][j].setImageDrawable(flowScheduler.getDoubleAngleBackwardFlow());
				} else {
					if (rotationArray[i][j] == 1 || rotationArray[i][j] == 3)
                        matrix[i][j].setImageDrawable(flowScheduler.getLockedDoubleAngleForwardFlow());
					else
                        matrix[i][j].setImageDrawable(flowScheduler.getLockedDoubleAngleBackwardFlow());
				}
				break;
			case RIGHT:
				if (!pipe.locked) {
					if (rotationArray[i][j] == 1 || rotationArray[i][j] == 3)
                        matrix[i][j].setImageDrawable(flowScheduler.getDoubleAngleForwardFlow());
					else
                        matrix[i][j].setImageDrawable(flowScheduler.getDoubleAngleBackwardFlow());
				} else {
					if (rotationArray[i][j] == 1 || rotationArray[i][j] == 3)
                        matrix[i][j].setImageDrawable(flowScheduler.getLockedDoubleAngleForwardFlow());
					else
                        matrix[i][j].setImageDrawable(flowScheduler.getLockedDoubleAngleBackwardFlow());
				}
				break;
			}
			break;
		// DOUBLE_TUBE: for vertical flow, even steps (0, 2) give forward and odd steps give
		// backward; horizontal flow reverses this. Unlocked pipes also get a fixed view rotation
		// per direction: UP 90, DOWN -90, LEFT 0 and RIGHT 180 degrees. Locked pipes keep their
		// current view rotation.
		case DOUBLE_TUBE:
			switch (pipe.direction) {
			case UP:
				if (!pipe.locked) {
                    matrix[i][j].setRotation(0f);
                    matrix[i][j].setRotation(-1.0f * matrix[i][j].getRotation());
                    matrix[i][j].setRotation(90f);
					if (rotationArray[i][j] == 0 || rotationArray[i][j] == 2)
                        matrix[i][j].setImageDrawable(flowScheduler.getDoubleTubeForwardFlow());
					else
                        matrix[i][j].setImageDrawable(flowScheduler.getDoubleTubeBackwardFlow());
				} else {
					if (rotationArray[i][j] == 0 || rotationArray[i][j] == 2)
                        matrix[i][j].setImageDrawable(flowScheduler.getLockedDoubleTubeForwardFlow());
					else
                        matrix[i][j].setImageDrawable(flowScheduler.getLockedDoubleTubeBackwardFlow());
				}
				break;
			case DOWN:
				if (!pipe.locked) {
                    matrix[i][j].setRotation(0f);
                    matrix[i][j].setRotation(-90f);
					if (rotationArray[i][j] == 0 || rotationArray[i][j] == 2)
                        matrix[i][j].setImageDrawable(flowScheduler.getDoubleTubeForwardFlow());
					else
                        matrix[i][j].setImageDrawable(flowScheduler.getDoubleTubeBackwardFlow());
				} else {
					if (rotationArray[i][j] == 0 || rotationArray[i][j] == 2)
                        matrix[i][j].setImageDrawable(flowScheduler.getLockedDoubleTubeForwardFlow());
					else
                        matrix[i][j].setImageDrawable(flowScheduler.getLockedDoubleTubeBackwardFlow());
				}
				break;
			case LEFT:
				if (!pipe.locked) {
                    matrix[i][j].setRotation(0f);
					if (rotationArray[i][j] == 0 || rotationArray[i][j] == 2)
                        matrix[i][j].setImageDrawable(flowScheduler.getDoubleTubeBackwardFlow());
					else
                        matrix[i][j].setImageDrawable(flowScheduler.getDoubleTubeForwardFlow());
				} else {
					if (rotationArray[i][j] == 0 || rotationArray[i][j] == 2)
                        matrix[i][j].setImageDrawable(flowScheduler.getLockedDoubleTubeBackwardFlow());
					else
                        matrix[i][j].setImageDrawable(flowScheduler.getLockedDoubleTubeForwardFlow());
				}
				break;
			case RIGHT:
				if (!pipe.locked) {
                    matrix[i][j].setRotation(180f);
					if (rotationArray[i][j] == 0 || rotationArray[i][j] == 2)
                        matrix[i][j].setImageDrawable(flowScheduler.getDoubleTubeBackwardFlow());
					else
                        matrix[i][j].setImageDrawable(flowScheduler.getDoubleTubeForwardFlow());
				} else {
					if (rotationArray[i][j] == 0 || rotationArray[i][j] == 2)
                        matrix[i][j].setImageDrawable(flowScheduler.getLockedDoubleTubeBackwardFlow());
					else
                        matrix[i][j].setImageDrawable(flowScheduler.getLockedDoubleTubeForwardFlow());
				}
				break;
			}
			break;
		// VALVE uses a single drawable whatever the rotation or direction.
		case VALVE:
			matrix[i][j].setImageDrawable(flowScheduler.getValveFlow());
            break;
		// END_TUBE ignores rotation and lock state and picks one of four drawables by direction
		// alone.
		case END_TUBE:
			switch (tile.direction) {
			case RIGHT:
                matrix[i][j].setImageDrawable(flowScheduler.getEndTubeRightFlow());
				break;
			case DOWN:
                matrix[i][j].setImageDrawable(flowScheduler.getEndTubeDownFlow());
				break;
			case LEFT:
                matrix[i][j].setImageDrawable(flowScheduler.getEndTubeLeftFlow());
				break;
			case UP:
                matrix[i][j].setImageDrawable(flowScheduler.getEndTubeUpFlow());
				break;
			}
			break;
		}

		// Whatever drawable the view holds at this point is cast, so the view must already carry
		// an AnimationDrawable, either set by a branch above or left there earlier.
		animation = (AnimationDrawable) matrix[i][j].getDrawable();

		// For a valve, the coin view valveView gets its coin animation and starts it immediately.
		// The tile's own flow waits for start.
		if(pipe.shape == PipeShape.VALVE){
            System.out.println("ANIMATION__ coinsCount = " + stars);
			// The coin frames come from flowScheduler, selected by the stars count passed in.
			valveView.setImageDrawable(flowScheduler.getCoinsAnimation(stars));
		    ((AnimationDrawable) valveView.getDrawable()).start();
        }

		// Taken from flowScheduler, not from the chosen drawable.
		duration = flowScheduler.getFlowDuration();
	}

	/**
	 * Plays the drawable captured in the constructor without setting it on the view again.
	 */
	public void start() {
		animation.start();
	}
}
