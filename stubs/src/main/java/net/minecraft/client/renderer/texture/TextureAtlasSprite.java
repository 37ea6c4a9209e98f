// Stand-in for Minecraft's TextureAtlasSprite: one texture's square on an atlas, as its u and v range there.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

public class TextureAtlasSprite {
    private final ResourceLocation name;
    private final float u0, v0, u1, v1;

    public TextureAtlasSprite(ResourceLocation name, float u0, float v0, float u1, float v1) {
        this.name = name;
        this.u0 = u0; this.v0 = v0; this.u1 = u1; this.v1 = v1;
    }

    protected TextureAtlasSprite(TextureAtlasSprite sprite) { this(sprite.name, sprite.u0, sprite.v0, sprite.u1, sprite.v1); }

    public float getU0() { return u0; }
    public float getU1() { return u1; }
    public float getV0() { return v0; }
    public float getV1() { return v1; }

    /** The atlas u at a fraction (0 to 1) across the texture. */
    public float getU(float fraction) { return u0 + (u1 - u0) * fraction; }
    public float getV(float fraction) { return v0 + (v1 - v0) * fraction; }

    @Override public String toString() { return "TextureAtlasSprite{" + name + "}"; }
}
