// Stand-in for Minecraft's ModelManager: the block atlas and the baked models by location, as the last model bake
// left them; a location without a model gets the missing model.
package net.minecraft.client.resources.model;

import java.util.Map;

import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;

public class ModelManager {
    private final TextureAtlas blockAtlas = new TextureAtlas();
    private Map<ModelResourceLocation, BakedModel> bakedRegistry = Map.of();
    private BakedModel missingModel;

    public BakedModel getModel(ModelResourceLocation location) { return bakedRegistry.getOrDefault(location, missingModel); }

    /** The atlas of block textures (the only atlas models here use). */
    public TextureAtlas getAtlas(ResourceLocation location) {
        if (!location.equals(TextureAtlas.LOCATION_BLOCKS)) throw new IllegalArgumentException("No atlas " + location);
        return blockAtlas;
    }

    /** Takes the result of a model bake. */
    public void apply(Map<ModelResourceLocation, BakedModel> models, BakedModel missing) {
        bakedRegistry = Map.copyOf(models);
        missingModel = missing;
    }
}
