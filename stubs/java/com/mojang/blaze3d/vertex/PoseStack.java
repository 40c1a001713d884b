// Stand-in for the game's pose (transform) stack used by GUI drawing; the stand-in GUI only translates.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

public class PoseStack {

    /** The current translation, in GUI units; z only orders depth in the game and is kept for callers. */
    public record Pose(float x, float y, float z) {
    }

    private final Deque<Pose> stack = new ArrayDeque<>();

    public PoseStack() {
        stack.push(new Pose(0, 0, 0));
    }

    public void pushPose() {
        stack.push(stack.peek());
    }

    public void popPose() {
        if (stack.size() <= 1) throw new IllegalStateException("popPose without pushPose");
        stack.pop();
    }

    /**
     * Adds offsets only; the game multiplies a full matrix.
     */
    public void translate(float x, float y, float z) {
        Pose p = stack.pop();
        stack.push(new Pose(p.x() + x, p.y() + y, p.z() + z));
    }

    public Pose last() {
        return stack.peek();
    }
}
