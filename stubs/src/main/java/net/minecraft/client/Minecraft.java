// Stand-in for Minecraft's Minecraft: the client, with its level, player and what the player looks at, its screen,
// options, window, font and sounds.
package net.minecraft.client;

import java.util.ArrayDeque;
import java.util.Queue;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.world.phys.HitResult;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();
    public ClientLevel level;
    public LocalPlayer player;
    public HitResult hitResult;
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    public Screen screen;
    public final Options options = new Options();
    public final MultiPlayerGameMode gameMode = new MultiPlayerGameMode(this);
    public final Font font = new Font();
    private final Window window = new Window();
    private final SoundManager soundManager = new SoundManager();
    /** Whether the window has the focus; the host may take it away. */
    public boolean windowActive = true;
    private final ModelManager modelManager = new ModelManager();

    public static Minecraft getInstance() { return INSTANCE; }

    public ModelManager getModelManager() { return modelManager; }

    public void execute(Runnable task) { tasks.add(task); }

    public Window getWindow() { return window; }
    public boolean isWindowActive() { return windowActive; }
    public SoundManager getSoundManager() { return soundManager; }
    /** The player's connection, none without a player. */
    public ClientPacketListener getConnection() { return player == null ? null : player.connection; }

    /** Shows a screen (or none): the old one is told it is removed, the new one is sized to the window and built. */
    public void setScreen(Screen screen) {
        if (this.screen != null) this.screen.removed();
        this.screen = screen;
        if (screen != null) screen.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
    }

    /** Runs the work queued for the client; the host calls it at the start of each client tick. */
    public void runQueuedTasks() { while (!tasks.isEmpty()) tasks.poll().run(); }
}
