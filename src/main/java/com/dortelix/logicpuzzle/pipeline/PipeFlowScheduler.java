/*
 * Builds short one-shot AnimationDrawables for water passing through each tile kind and for the
 * coin reward, and supplies the timings a caller needs to play them tile by tile along a path.
 * segmentCount, fixed at construction, only affects getPeriod.
 */
package com.dortelix.logicpuzzle.pipeline;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;

/**
 * Hands out the water-flow animations of the path's tiles, a fresh one on every call, and times
 * the flow: the longer the path, the shorter the wait between two tiles.
 */
public class PipeFlowScheduler {
    /**
     * Each frame lasts 150 ms, so a two-frame flow runs 300 ms, the value getFlowDuration reports.
     */
    private static final int FRAME_MS = 150;

    private Resources resources;
    private int segmentCount;

    public PipeFlowScheduler(Context context, int segmentCount) {
        resources = context.getResources();
        this.segmentCount = segmentCount;
    }

    /**
     * The water enters, then fills the piece.
     */
    private AnimationDrawable flow(int filledDrawable) {
        // A new object each time because an AnimationDrawable keeps its own playback position, so
        // every tile needs its own.
        AnimationDrawable animation = new AnimationDrawable();
        animation.addFrame(resources.getDrawable(R.drawable.water_start), FRAME_MS);
        animation.addFrame(resources.getDrawable(filledDrawable), FRAME_MS);
        // One-shot makes it stop on the filled frame instead of looping back to the entering
        // water.
        animation.setOneShot(true);
        return animation;
    }

    public AnimationDrawable getTubeFlow() {
        return flow(R.drawable.water_tube);
    }

    public AnimationDrawable getAngleForwardFlow() {
        return flow(R.drawable.water_angle);
    }

    /**
     * Forward and backward getters build the same animation from the same drawable.
     */
    public AnimationDrawable getAngleBackwardFlow() {
        return flow(R.drawable.water_angle);
    }

    public AnimationDrawable getDoubleAngleForwardFlow() {
        return flow(R.drawable.water_double_angle);
    }

    public AnimationDrawable getDoubleAngleBackwardFlow() {
        return flow(R.drawable.water_double_angle);
    }

    public AnimationDrawable getLockedDoubleAngleForwardFlow() {
        return flow(R.drawable.water_double_angle);
    }

    public AnimationDrawable getLockedDoubleAngleBackwardFlow() {
        return flow(R.drawable.water_double_angle);
    }

    public AnimationDrawable getDoubleTubeForwardFlow() {
        return flow(R.drawable.water_double_tube);
    }

    public AnimationDrawable getDoubleTubeBackwardFlow() {
        return flow(R.drawable.water_double_tube);
    }

    public AnimationDrawable getLockedDoubleTubeForwardFlow() {
        return flow(R.drawable.water_double_tube);
    }

    public AnimationDrawable getLockedDoubleTubeBackwardFlow() {
        return flow(R.drawable.water_double_tube);
    }

    public AnimationDrawable getValveFlow() {
        return flow(R.drawable.water_valve);
    }

    public AnimationDrawable getEndTubeUpFlow() {
        return flow(R.drawable.water_end);
    }

    public AnimationDrawable getEndTubeDownFlow() {
        return flow(R.drawable.water_end);
    }

    public AnimationDrawable getEndTubeLeftFlow() {
        return flow(R.drawable.water_end);
    }

    public AnimationDrawable getEndTubeRightFlow() {
        return flow(R.drawable.water_end);
    }

    /**
     * The valve's overlay counts up to the coins won: coin1, then coin2 and coin3 for more stars.
     */
    public AnimationDrawable getCoinsAnimation(int stars) {
        int[] coins = {R.drawable.coin1, R.drawable.coin2, R.drawable.coin3};
        AnimationDrawable animation = new AnimationDrawable();
        // The loop stops at the star count and at three frames: 2 stars give coin1 then coin2, 0
        // stars an empty animation, 5 stars only three frames.
        for (int i = 0; i < stars && i < coins.length; i++) {
            // Coin frames last twice a flow frame, 300 ms each.
            animation.addFrame(resources.getDrawable(coins[i]), FRAME_MS * 2);
        }
        animation.setOneShot(true);
        return animation;
    }

    public long getFlowDuration() {
        // Matches two frames of a tile flow: 2 x 150 = 300 ms.
        return FRAME_MS * 2;
    }

    /**
     * Milliseconds between the start of two tiles' flows.
     */
    public long getPeriod() {
        // A 20-tile path skips the first branch and takes 150 ms; 31 or more tiles take 100 ms, 15
        // or fewer 200 ms.
        if (segmentCount > 30) {
            return 100;
        } else if (segmentCount > 15) {
            return 150;
        }
        return 200;
    }
}
