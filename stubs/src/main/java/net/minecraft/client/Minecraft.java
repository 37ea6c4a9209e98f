// Stand-in for Minecraft's Minecraft: the client, with its level, player and what the player looks at.
package net.minecraft.client;

import java.util.ArrayDeque;
import java.util.Queue;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.world.phys.HitResult;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();
    public ClientLevel level;
    public LocalPlayer player;
    public HitResult hitResult;
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private final ModelManager modelManager = new ModelManager();

    public static Minecraft getInstance() { return INSTANCE; }

    public ModelManager getModelManager() { return modelManager; }

    public void execute(Runnable task) { tasks.add(task); }

    /** Runs the work queued for the client; the host calls it at the start of each client tick. */
    public void runQueuedTasks() { while (!tasks.isEmpty()) tasks.poll().run(); }
}
