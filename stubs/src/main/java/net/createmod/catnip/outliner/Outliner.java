// Stand-in for catnip's Outliner: the outlines a client shows, kept by slot so a run can read them (nothing is drawn).
package net.createmod.catnip.outliner;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class Outliner {
    private static final Outliner INSTANCE = new Outliner();
    private final Map<Object, Outline> outlines = new LinkedHashMap<>();

    public static Outliner getInstance() { return INSTANCE; }

    public OutlineParams showAABB(Object slot, AABB box) { return put(slot, new Outline(box, null, null, new OutlineParams())); }
    public OutlineParams showLine(Object slot, Vec3 start, Vec3 end) { return put(slot, new Outline(null, start, end, new OutlineParams())); }
    public void remove(Object slot) { outlines.remove(slot); }
    public Map<Object, Outline> getOutlines() { return outlines; }

    private OutlineParams put(Object slot, Outline outline) {
        outlines.put(slot, outline);
        return outline.params();
    }

    /** A box, or a line from start to end, with how it is shown. */
    public record Outline(AABB box, Vec3 start, Vec3 end, OutlineParams params) {}

    public static class OutlineParams {
        public int color = 0xFFFFFF;
        public float lineWidth = 1 / 32f;
        public boolean lineNormals = true;

        public OutlineParams colored(int color) { this.color = color; return this; }
        public OutlineParams lineWidth(float width) { lineWidth = width; return this; }
        public OutlineParams disableLineNormals() { lineNormals = false; return this; }
    }
}
