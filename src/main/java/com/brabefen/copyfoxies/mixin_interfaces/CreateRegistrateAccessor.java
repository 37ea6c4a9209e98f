/*
 * Implemented on CreateRegistrate through a mixin, so casting a registrate to this interface
 * exposes the setter.
 */
package com.brabefen.copyfoxies.mixin_interfaces;

import net.minecraft.world.item.CreativeModeTab;
import net.minecraftforge.registries.RegistryObject;

public interface CreateRegistrateAccessor {

    void copyfoxies$setCreativeTab(RegistryObject<CreativeModeTab> tab);
}
