// Stand-in for NeoForge's ClientHooks: client helpers the game's model code calls.
package net.neoforged.neoforge.client;

import net.minecraft.core.Direction;
import net.minecraft.world.phys.Vec3;

public final class ClientHooks {
    private static final int STRIDE = 8, NORMAL = 7;

    /**
     * Writes the quad's normal into every vertex of block vertex data: the normal of the quad's diagonals (v2 - v0)
     * x (v3 - v1), or the facing's when the quad has no area, packed as signed bytes x, y, z.
     */
    public static void fillNormal(int[] faceData, Direction facing) {
        Vec3 normal = position(faceData, 2).subtract(position(faceData, 0)).cross(position(faceData, 3).subtract(position(faceData, 1))).normalize();
        if (normal.lengthSqr() == 0) normal = Vec3.atLowerCornerOf(facing.getNormal());
        int packed = (((byte) Math.round(normal.x * 127)) & 0xFF) | (((byte) Math.round(normal.y * 127)) & 0xFF) << 8 | (((byte) Math.round(normal.z * 127)) & 0xFF) << 16;
        for (int vertex = 0; vertex < 4; vertex++) faceData[vertex * STRIDE + NORMAL] = packed;
    }

    private static Vec3 position(int[] data, int vertex) {
        return new Vec3(Float.intBitsToFloat(data[vertex * STRIDE]), Float.intBitsToFloat(data[vertex * STRIDE + 1]), Float.intBitsToFloat(data[vertex * STRIDE + 2]));
    }

    private ClientHooks() {}
}
