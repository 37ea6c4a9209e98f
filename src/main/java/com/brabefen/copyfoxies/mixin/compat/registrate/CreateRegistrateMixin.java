/*
 * Mixes into CreateRegistrate so outside code can cast it to CreateRegistrateAccessor and
 * overwrite its protected currentTab field.
 */
package com.brabefen.copyfoxies.mixin.compat.registrate;

import com.simibubi.create.foundation.data.CreateRegistrate;
import com.brabefen.copyfoxies.mixin_interfaces.CreateRegistrateAccessor;

import net.minecraft.world.item.CreativeModeTab;
import net.minecraftforge.registries.RegistryObject;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;

@Mixin(CreateRegistrate.class)
public class CreateRegistrateMixin implements CreateRegistrateAccessor {

    @Shadow(remap = false)
    protected RegistryObject<CreativeModeTab> currentTab;

    @Override
    public void copyfoxies$setCreativeTab(RegistryObject<CreativeModeTab> tab) {
        // Plain assignment with no check, so a null tab is stored as given.
        currentTab = tab;
    }
}
