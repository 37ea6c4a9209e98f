/*
 * Serves as the mod entry point: the loader constructs it with the mod event bus, and the
 * constructor wires up registration and event listeners. It also holds the shared Registrate
 * instance that other classes fetch through the getter, and builds resource locations in the mod's
 * namespace.
 */
package com.brabefen.copyfoxies;

import com.brabefen.copyfoxies.data.SableMassProvider;
import com.brabefen.copyfoxies.foundation.adjustment.AdjustmentNetwork;
import com.brabefen.copyfoxies.foundation.adjustment.AdjustmentSessions;
import com.brabefen.copyfoxies.foundation.adjustment.BlockAdjustments;
import com.simibubi.create.foundation.data.CreateRegistrate;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTab;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Mod(CopyFoxies.MODID)
public class CopyFoxies {
    public static final String MODID = "copyfoxies";
    public static final String NAME = "CopyFoxies";
    public static final Logger LOGGER = LoggerFactory.getLogger(NAME);

    /**
     * Starts with no default tab; CopyFoxCreativeTabs.setCreativeTab later points it at the main
     * tab's key.
     */
    private static final CreateRegistrate REGISTRATE = CreateRegistrate.create(MODID).defaultCreativeTab((ResourceKey<CreativeModeTab>)null);

    public CopyFoxies(IEventBus modEventBus) {
        init(modEventBus);
    }

    /**
     * The order matters here. The tab register and Registrate's default tab are set before blocks
     * and block entities are registered, so entries created afterwards get the main tab as their
     * default. Registrate's listeners are attached only after all those entries exist.
     */
    private static void init(IEventBus modEventBus) {
        CopyFoxCreativeTabs.register(modEventBus);
        CopyFoxCreativeTabs.setCreativeTab();
        CopyFoxBlocks.register();
        CopyFoxBlockEntities.register();
        finalizeRegistrate(modEventBus);
        // Built-in adjustments are registered during common setup, which runs after the registry
        // events, rather than directly in the constructor.
        modEventBus.addListener((FMLCommonSetupEvent event) -> BlockAdjustments.registerBuiltins());
        modEventBus.addListener(AdjustmentNetwork::register);
        modEventBus.addListener(SableMassProvider::gatherData);
        AdjustmentSessions.register();
    }

    private static void finalizeRegistrate(IEventBus modEventBus) {
        REGISTRATE.registerEventListeners(modEventBus);
    }

    public static CreateRegistrate getRegistrate() {
        return REGISTRATE;
    }

    /**
     * For example, asResource("panel") gives copyfoxies:panel.
     */
    public static ResourceLocation asResource(String path) { return ResourceLocation.fromNamespaceAndPath(MODID, path); }
}
