// Stand-in for Create's BakedQuadHelper: reads and writes one vertex's position and texture coordinates in a quad's
// vertex data (the game's block layout: 8 ints a vertex, x, y, z at 0 to 2 and u, v at 4 and 5, as float bits).
package com.simibubi.create.foundation.model;

import net.minecraft.world.phys.Vec3;

public final class BakedQuadHelper {
    private static final int VERTEX_STRIDE = 8, X = 0, Y = 1, Z = 2, U = 4, V = 5;

    public static Vec3 getXYZ(int[] vertexData, int vertex) {
        int i = vertex * VERTEX_STRIDE;
        return new Vec3(Float.intBitsToFloat(vertexData[i + X]), Float.intBitsToFloat(vertexData[i + Y]), Float.intBitsToFloat(vertexData[i + Z]));
    }

    public static void setXYZ(int[] vertexData, int vertex, Vec3 xyz) {
        int i = vertex * VERTEX_STRIDE;
        vertexData[i + X] = Float.floatToRawIntBits((float) xyz.x);
        vertexData[i + Y] = Float.floatToRawIntBits((float) xyz.y);
        vertexData[i + Z] = Float.floatToRawIntBits((float) xyz.z);
    }

    public static float getU(int[] vertexData, int vertex) { return Float.intBitsToFloat(vertexData[vertex * VERTEX_STRIDE + U]); }
    public static float getV(int[] vertexData, int vertex) { return Float.intBitsToFloat(vertexData[vertex * VERTEX_STRIDE + V]); }
    public static void setU(int[] vertexData, int vertex, float u) { vertexData[vertex * VERTEX_STRIDE + U] = Float.floatToRawIntBits(u); }
    public static void setV(int[] vertexData, int vertex, float v) { vertexData[vertex * VERTEX_STRIDE + V] = Float.floatToRawIntBits(v); }

    private BakedQuadHelper() {}
}
