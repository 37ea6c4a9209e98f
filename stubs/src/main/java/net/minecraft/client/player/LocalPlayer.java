// Stand-in for Minecraft's LocalPlayer: the client's own player.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    /**
     * Makes its own connection, unlike Minecraft's.
     */
    public final ClientPacketListener connection = new ClientPacketListener();

    public LocalPlayer(ClientLevel level) { super(level); }
}
