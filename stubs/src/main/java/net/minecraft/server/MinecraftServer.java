// Stand-in for Minecraft's MinecraftServer: an integrated server with one level, its players, a tick count and queued work.
package net.minecraft.server;

import java.util.ArrayDeque;
import java.util.Queue;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;

public class MinecraftServer {
    private final ServerLevel level = new ServerLevel(this);
    private final PlayerList playerList = new PlayerList();
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private int tickCount;

    public ServerLevel overworld() { return level; }
    public PlayerList getPlayerList() { return playerList; }
    public int getTickCount() { return tickCount; }
    public void execute(Runnable task) { tasks.add(task); }

    /** One tick: queued work first, then the tick count goes up and ServerTickEvent.Post is posted. */
    public void tickServer() {
        while (!tasks.isEmpty()) tasks.poll().run();
        tickCount++;
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.tick.ServerTickEvent.Post(this));
    }
}
