// Stand-in for Minecraft's TextureAtlas: the block atlas. Each texture gets its own square of a 64 by 64 grid, in the
// order the model bake first asks for it (the stitcher's work, without pixels).
package net.minecraft.client.renderer.texture;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class TextureAtlas {
    public static final ResourceLocation LOCATION_BLOCKS = ResourceLocation.withDefaultNamespace("textures/atlas/blocks.png");
    private static final int GRID = 64;

    private final Map<ResourceLocation, TextureAtlasSprite> sprites = new LinkedHashMap<>();

    public TextureAtlasSprite getSprite(ResourceLocation name) {
        return sprites.computeIfAbsent(name, n -> {
            int index = sprites.size();
            if (index >= GRID * GRID) throw new IllegalStateException("Block atlas is full");
            float u = (float) (index % GRID) / GRID, v = (float) (index / GRID) / GRID;
            return new TextureAtlasSprite(n, u, v, u + 1f / GRID, v + 1f / GRID);
        });
    }
}
