/*
 * Builds a copycat registrate and keeps the most recently constructed one in a static field, so
 * that static callers such as setTab can reach it without holding a reference.
 */
package com.brabefen.copyfoxies;

import com.simibubi.create.foundation.data.CreateRegistrate;
import com.brabefen.copyfoxies.mixin_interfaces.CreateRegistrateAccessor;

import net.minecraftforge.registries.RegistryObject;

public class CopyFoxRegistrate extends CreateRegistrate {
    protected CopyFoxRegistrate(String modid) {
        super(modid);
        // Each construction overwrites the shared instance, so getInstance returns null until
        // create has run at least once.
        instance = this;
    }

    private static CopyFoxRegistrate instance;
    public static CopyFoxRegistrate create(String modid) {
        return new CopyFoxRegistrate(modid);
    }

    public static CopyFoxRegistrate getInstance() {
        return instance;
    }

    /**
     * Needs create to have run first. Since Tab is erased, a tab that is not a RegistryObject
     * fails the cast with a ClassCastException.
     */
    public static <Tab> CreateRegistrate setTab(Tab tab) {
        ((CreateRegistrateAccessor)getInstance()).copyfoxies$setCreativeTab((RegistryObject) tab);
        return getInstance();
    }
}
