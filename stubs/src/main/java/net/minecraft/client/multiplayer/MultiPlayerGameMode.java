// Stand-in for Minecraft's MultiPlayerGameMode: the client's side of the player's game mode.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;

public class MultiPlayerGameMode {
    private final Minecraft minecraft;

    public MultiPlayerGameMode(Minecraft minecraft) { this.minecraft = minecraft; }

    /** True in survival (and adventure): the player has health and hunger bars, so the HUD is taller. */
    public boolean canHurtPlayer() { return minecraft.player != null && !minecraft.player.isCreative() && !minecraft.player.isSpectator(); }
}
