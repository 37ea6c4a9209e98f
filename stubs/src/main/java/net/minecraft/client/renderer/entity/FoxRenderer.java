// Stand-in for Minecraft's FoxRenderer: picks a fox's texture (nothing is drawn).
package net.minecraft.client.renderer.entity;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.animal.Fox;

public class FoxRenderer {
    private static final ResourceLocation RED_FOX_TEXTURE = ResourceLocation.withDefaultNamespace("textures/entity/fox/fox.png");
    private static final ResourceLocation RED_FOX_SLEEP_TEXTURE = ResourceLocation.withDefaultNamespace("textures/entity/fox/fox_sleep.png");

    /**
     * Ignores the fox's type: snow foxes get red textures, unlike Minecraft.
     */
    public ResourceLocation getTextureLocation(Fox fox) {
        return fox.isSleeping() ? RED_FOX_SLEEP_TEXTURE : RED_FOX_TEXTURE;
    }
}
