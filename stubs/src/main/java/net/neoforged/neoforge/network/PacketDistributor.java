// Stand-in for NeoForge's PacketDistributor: sends payloads over the singleplayer loopback.
package net.neoforged.neoforge.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public final class PacketDistributor {
    /**
     * Ignores player; NeoForge sends only to that player's connection.
     */
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... more) {
        NetworkRegistry.sendToClient(payload);
        for (CustomPacketPayload p : more) NetworkRegistry.sendToClient(p);
    }

    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... more) {
        NetworkRegistry.sendToServer(payload);
        for (CustomPacketPayload p : more) NetworkRegistry.sendToServer(p);
    }

    private PacketDistributor() {}
}
