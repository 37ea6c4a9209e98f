/*
 * Registers the adjustment key mapping on the mod bus. During client setup it queues
 * BlockAdjustmentClient.setup through enqueueWork, so the packet receiver is installed as deferred
 * work.
 */
package com.brabefen.copyfoxies.foundation.adjustment.client;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;

@EventBusSubscriber(modid = "copyfoxies", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public final class AdjustmentClientSetup {
    @SubscribeEvent
    public static void keys(RegisterKeyMappingsEvent event) {
        event.register(BlockAdjustmentClient.KEY);
    }

    @SubscribeEvent
    public static void setup(FMLClientSetupEvent event) {
        event.enqueueWork(BlockAdjustmentClient::setup);
    }

    private AdjustmentClientSetup() {
    }
}
