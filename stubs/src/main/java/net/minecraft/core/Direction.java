// Stand-in for Minecraft's Direction: the six block faces with their axes and unit steps.
package net.minecraft.core;

import java.util.Locale;

import net.minecraft.util.StringRepresentable;

public enum Direction implements StringRepresentable {
    DOWN(Axis.Y, AxisDirection.NEGATIVE), UP(Axis.Y, AxisDirection.POSITIVE),
    NORTH(Axis.Z, AxisDirection.NEGATIVE), SOUTH(Axis.Z, AxisDirection.POSITIVE),
    WEST(Axis.X, AxisDirection.NEGATIVE), EAST(Axis.X, AxisDirection.POSITIVE);

    private final Axis axis;
    private final AxisDirection axisDirection;

    Direction(Axis axis, AxisDirection axisDirection) {
        this.axis = axis;
        this.axisDirection = axisDirection;
    }

    public Axis getAxis() { return axis; }
    public AxisDirection getAxisDirection() { return axisDirection; }
    public Direction getOpposite() { return fromAxisAndDirection(axis, axisDirection.opposite()); }
    public int getStepX() { return axis == Axis.X ? axisDirection.getStep() : 0; }
    public int getStepY() { return axis == Axis.Y ? axisDirection.getStep() : 0; }
    public int getStepZ() { return axis == Axis.Z ? axisDirection.getStep() : 0; }
    public Vec3i getNormal() { return new Vec3i(getStepX(), getStepY(), getStepZ()); }
    public String getName() { return name().toLowerCase(Locale.ROOT); }
    @Override public String getSerializedName() { return getName(); }
    public int get3DDataValue() { return ordinal(); }
    public static Direction from3DDataValue(int value) { return values()[Math.abs(value % values().length)]; }

    public static Direction fromAxisAndDirection(Axis axis, AxisDirection direction) {
        for (Direction d : values()) if (d.axis == axis && d.axisDirection == direction) return d;
        throw new IllegalArgumentException();
    }

    /** The direction whose unit step points most along (x, y, z). */
    public static Direction getNearest(double x, double y, double z) {
        Direction best = NORTH;
        // For (0, 0, 0) every dot is 0, so DOWN, which is checked first, wins here because bestDot
        // starts at -Double.MAX_VALUE; the game starts from Float.MIN_VALUE, a tiny positive
        // number, and so gives NORTH.
        double bestDot = -Double.MAX_VALUE;
        for (Direction d : values()) {
            double dot = x * d.getStepX() + y * d.getStepY() + z * d.getStepZ();
            if (dot > bestDot) { bestDot = dot; best = d; }
        }
        return best;
    }

    public enum Axis implements StringRepresentable {
        X, Y, Z;

        public String getName() { return name().toLowerCase(Locale.ROOT); }
        @Override public String getSerializedName() { return getName(); }
        public double choose(double x, double y, double z) { return this == X ? x : this == Y ? y : z; }
    }

    public enum AxisDirection {
        POSITIVE(1), NEGATIVE(-1);

        private final int step;
        AxisDirection(int step) { this.step = step; }
        public int getStep() { return step; }
        public AxisDirection opposite() { return this == POSITIVE ? NEGATIVE : POSITIVE; }
    }
}
