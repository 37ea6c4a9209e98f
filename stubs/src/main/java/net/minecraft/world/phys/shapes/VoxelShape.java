// Stand-in for Minecraft's VoxelShape: a shape kept as a list of boxes.
package net.minecraft.world.phys.shapes;

import java.util.List;

import net.minecraft.world.phys.AABB;

public class VoxelShape {
    final List<AABB> boxes;

    VoxelShape(List<AABB> boxes) { this.boxes = List.copyOf(boxes); }

    public boolean isEmpty() { return boxes.isEmpty(); }
    public List<AABB> toAabbs() { return boxes; }

    public AABB bounds() {
        if (boxes.isEmpty()) throw new UnsupportedOperationException("No bounds for empty shape.");
        AABB b = boxes.get(0);
        for (AABB box : boxes) b = b.minmax(box);
        return b;
    }

    /** Merges the boxes into as few as the cell grid allows. */
    public VoxelShape optimize() { return Shapes.join(this, Shapes.empty(), BooleanOp.OR); }

    @Override public String toString() { return "VoxelShape" + boxes; }
}
