// Stand-in for Mojang's PoseStack: the current pose as a 4x4 matrix, changed by translations, rotations and scales.
package com.mojang.blaze3d.vertex;

import net.minecraft.core.Direction;

public class PoseStack {
    /** Row-major; a point p is placed at pose * p. */
    private double[] pose = {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1};

    public void translate(double x, double y, double z) { multiply(new double[]{1, 0, 0, x, 0, 1, 0, y, 0, 0, 1, z, 0, 0, 0, 1}); }

    public void scale(double x, double y, double z) { multiply(new double[]{x, 0, 0, 0, 0, y, 0, 0, 0, 0, z, 0, 0, 0, 0, 1}); }

    /** Rotates counterclockwise about the axis, looking down it from its positive end. */
    public void rotate(Direction.Axis axis, double degrees) {
        double c = Math.cos(Math.toRadians(degrees)), s = Math.sin(Math.toRadians(degrees));
        multiply(switch (axis) {
            case X -> new double[]{1, 0, 0, 0, 0, c, -s, 0, 0, s, c, 0, 0, 0, 0, 1};
            case Y -> new double[]{c, 0, s, 0, 0, 1, 0, 0, -s, 0, c, 0, 0, 0, 0, 1};
            case Z -> new double[]{c, -s, 0, 0, s, c, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1};
        });
    }

    private void multiply(double[] by) {
        double[] result = new double[16];
        for (int row = 0; row < 4; row++)
            for (int col = 0; col < 4; col++)
                for (int k = 0; k < 4; k++) result[row * 4 + col] += pose[row * 4 + k] * by[k * 4 + col];
        pose = result;
    }
}
