// Stand-in for Minecraft's BakedQuad: one quad as vertex data in the game's block vertex layout (8 ints a vertex:
// x, y, z as float bits, colour, u, v as float bits, light, packed normal), with its tint index, face, sprite and shading.
package net.minecraft.client.renderer.block.model;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;

public class BakedQuad {
    protected final int[] vertices;
    protected final int tintIndex;
    protected final Direction direction;
    protected final TextureAtlasSprite sprite;
    private final boolean shade;

    public BakedQuad(int[] vertices, int tintIndex, Direction direction, TextureAtlasSprite sprite, boolean shade) {
        this.vertices = vertices;
        this.tintIndex = tintIndex;
        this.direction = direction;
        this.sprite = sprite;
        this.shade = shade;
    }

    public int[] getVertices() { return vertices; }
    public int getTintIndex() { return tintIndex; }
    public Direction getDirection() { return direction; }
    public TextureAtlasSprite getSprite() { return sprite; }
    public boolean isShade() { return shade; }
}
