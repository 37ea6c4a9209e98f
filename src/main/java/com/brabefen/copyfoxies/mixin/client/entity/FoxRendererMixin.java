/*
 * Replaces the fox texture with this mod's own textures for foxes flagged as copycat foxes,
 * picking the sleeping texture while the fox sleeps.
 */
package com.brabefen.copyfoxies.mixin.client.entity;

import com.brabefen.copyfoxies.CopyFoxies;
import com.brabefen.copyfoxies.mixin_interfaces.CopyFoxFoxAccessor;

import net.minecraft.client.renderer.entity.FoxRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.animal.Fox;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(FoxRenderer.class)
public class FoxRendererMixin {

    @Unique
    private static final ResourceLocation COPYFOXIES$COPY_FOX_TEXTURE =
            CopyFoxies.asResource("textures/entity/fox/copy_fox.png");
    @Unique
    private static final ResourceLocation COPYFOXIES$COPY_FOX_SLEEP_TEXTURE =
            CopyFoxies.asResource("textures/entity/fox/copy_fox_sleep.png");

    /**
     * Runs before the renderer picks a texture; setting a return value cancels the rest, so
     * ordinary foxes fall through to the usual texture.
     */
    @Inject(method = "getTextureLocation(Lnet/minecraft/world/entity/animal/Fox;)Lnet/minecraft/resources/ResourceLocation;", at = @At("HEAD"), cancellable = true)
    private void copyfoxies$getTextureLocation(final Fox fox, final CallbackInfoReturnable<ResourceLocation> cir) {
        // The cast holds because FoxMixin makes every Fox implement CopyFoxFoxAccessor.
        if (((CopyFoxFoxAccessor) fox).copyfoxies$isCopycatFox()) {
            cir.setReturnValue(fox.isSleeping() ? COPYFOXIES$COPY_FOX_SLEEP_TEXTURE : COPYFOXIES$COPY_FOX_TEXTURE);
        }
    }
}
