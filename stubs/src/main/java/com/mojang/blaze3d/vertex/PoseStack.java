// Stand-in for Mojang's PoseStack: a stack of translations and scales.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

/** The current transform of world drawing (translation and scale only). */
public class PoseStack {
    private final Deque<double[]> stack = new ArrayDeque<>();

    public PoseStack() {
        stack.push(new double[] {0, 0, 0, 1, 1, 1});
    }

    public void pushPose() {
        stack.push(stack.peek().clone());
    }

    public void popPose() {
        stack.pop();
    }

    public void translate(double x, double y, double z) {
        double[] p = stack.peek();
        p[0] += x * p[3];
        p[1] += y * p[4];
        p[2] += z * p[5];
    }

    public void scale(float x, float y, float z) {
        double[] p = stack.peek();
        p[3] *= x;
        p[4] *= y;
        p[5] *= z;
    }

    /** The translation and scale: {tx, ty, tz, sx, sy, sz}. */
    public double[] last() {
        return stack.peek().clone();
    }
}
