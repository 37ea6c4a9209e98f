// Stand-in host: singleplayer in one JVM. An integrated server with its level and player, and a client
// (Minecraft.getInstance()) whose level shows the server's. Ticks and a player's actions are done the way the game does them.
package standin.host;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.copycatsplus.copycats.foundation.copycat.multistate.MultiStateCopycatBlock;
import com.copycatsplus.copycats.foundation.copycat.multistate.MultiStateCopycatBlockEntity;
import com.mojang.blaze3d.platform.InputConstants;
import com.simibubi.create.content.contraptions.StructureTransform;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public final class Game {
    public final MinecraftServer server;
    public final ServerLevel level;
    public final ServerPlayer player;
    public final Minecraft client;

    private Game() {
        server = new MinecraftServer();
        level = server.overworld();
        player = new ServerPlayer(server, level);
        server.getPlayerList().getPlayers().add(player);
        client = Minecraft.getInstance();
        client.level = new ClientLevel(level);
        client.player = new LocalPlayer(client.level);
        client.hitResult = null;
        client.screen = null;
        NetworkRegistry.delivered.clear();
        NetworkRegistry.clientExecutor = client::execute;
        NetworkRegistry.clientPlayer = () -> client.player;
        NetworkRegistry.serverPlayer = () -> player;
    }

    /** Loads the mods as a client (once per JVM) and opens a fresh singleplayer world. */
    public static Game start() {
        ModLoader.load(Dist.CLIENT);
        return new Game();
    }

    /** One server tick, then one client tick. */
    public void tick() {
        server.tickServer();
        clientTick();
    }

    /** The client's tick: queued work, ClientTickEvent.Pre, the screen's tick, every inventory stack's inventoryTick (the selected one flagged), then ClientTickEvent.Post. */
    public void clientTick() {
        client.runQueuedTasks();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        if (client.screen != null) client.screen.tick();
        LocalPlayer local = client.player;
        for (int slot = 0; slot < local.getInventory().getContainerSize(); slot++) {
            ItemStack stack = local.getInventory().getItem(slot);
            if (!stack.isEmpty()) stack.getItem().inventoryTick(stack, client.level, local, slot, slot == local.getInventory().selected);
        }
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    /** Moves the player on both sides (the server's and the client's players are separate objects). */
    public void moveTo(double x, double y, double z) {
        player.setPos(x, y, z);
        client.player.setPos(x, y, z);
    }

    /** The client's crosshair on a block's top face, as the game's pick finds it: a hit within the player's reach, else a miss. */
    public void lookAt(BlockPos pos) {
        Vec3 centre = new Vec3(pos.getX() + 0.5, pos.getY() + 1, pos.getZ() + 0.5);
        client.hitResult = client.player.canInteractWithBlock(pos, 0) ? new BlockHitResult(centre, Direction.UP, pos, false) : BlockHitResult.miss(centre, Direction.UP, pos);
    }

    /** The player presses or lets go of the key of a registered key mapping (by its name). */
    public void setKeyDown(String mapping, boolean down) {
        KeyMapping key = Arrays.stream(client.options.keyMappings).filter(k -> k.getName().equals(mapping)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("No key mapping " + mapping));
        InputConstants.setKeyDown(client.getWindow().getWindow(), key.getKey().getValue(), down);
    }

    /** A mouse click (button 0 left, 1 right) on the middle of the open screen's widget at that index. */
    public boolean click(int widget, int button) {
        AbstractWidget target = client.screen.children().get(widget);
        return client.screen.mouseClicked(target.getX() + target.getWidth() / 2.0, target.getY() + target.getHeight() / 2.0, button);
    }

    /** One frame with the mouse at a point: the level's stages, the HUD (RenderGuiEvent.Post), then the screen over it; returns what was drawn. */
    public GuiGraphics render(int mouseX, int mouseY) {
        GuiGraphics graphics = new GuiGraphics();
        for (RenderLevelStageEvent.Stage stage : RenderLevelStageEvent.Stage.values()) NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(stage));
        NeoForge.EVENT_BUS.post(new RenderGuiEvent.Post(graphics));
        if (client.screen != null) client.screen.render(graphics, mouseX, mouseY, 0);
        return graphics;
    }

    /**
     * The client leaves the world: ClientPlayerNetworkEvent.LoggingOut while it is still connected, then it drops its
     * level and player; the server posts PlayerLoggedOutEvent and takes the player off its list.
     */
    public void logOut() {
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut(client.player));
        client.level = null;
        client.player = null;
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        server.getPlayerList().getPlayers().remove(player);
    }

    /** The integrated server stops: ServerStoppedEvent on the game bus. */
    public void stopServer() {
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent(server));
    }

    /** Puts a stack in the player's selected hotbar slot. */
    public static ItemStack hold(Player player, ItemStack stack) {
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        return stack;
    }

    /**
     * Uses the main hand on a block face at a point, on the player's side: the block's useItemOn (skipped while
     * sneaking with an item), then useWithoutItem, then the item's useOn.
     */
    public static InteractionResult useItemOn(Player player, BlockPos pos, Direction face, Vec3 location) {
        InteractionHand hand = InteractionHand.MAIN_HAND;
        Level level = player.level();
        BlockHitResult hit = new BlockHitResult(location, face, pos, false);
        ItemStack stack = player.getItemInHand(hand);
        BlockState state = level.getBlockState(pos);
        boolean holding = !player.getMainHandItem().isEmpty() || !player.getOffhandItem().isEmpty();
        if (!(player.isSecondaryUseActive() && holding)) {
            ItemInteractionResult result = state.useItemOn(stack, level, player, hand, hit);
            if (result.consumesAction()) return result.result();
            if (result == ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION) {
                InteractionResult plain = state.useWithoutItem(level, player, hit);
                if (plain.consumesAction()) return plain;
            }
        }
        if (stack.isEmpty()) return InteractionResult.PASS;
        return stack.getItem().useOn(new UseOnContext(player, hand, hit));
    }

    /** Uses the main hand on an entity: PlayerInteractEvent.EntityInteract first, and the cancellation result if it is cancelled. */
    public static InteractionResult interactOn(Player player, Entity target) {
        PlayerInteractEvent.EntityInteract event = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(player, InteractionHand.MAIN_HAND, target));
        if (event.isCanceled()) return event.getCancellationResult();
        return target.interact(player, InteractionHand.MAIN_HAND);
    }

    /**
     * Turns or mirrors a placed block in place, as a contraption or schematic does: its block entity first (each part
     * read from the state before the turn), then the state through the block's transform (else rotate, then mirror).
     */
    public static void transform(Level level, BlockPos pos, StructureTransform transform) {
        BlockState state = level.getBlockState(pos);
        if (level.getBlockEntity(pos) instanceof MultiStateCopycatBlockEntity be) be.transform(transform);
        level.setBlockAndUpdate(pos, state.getBlock() instanceof MultiStateCopycatBlock block ? block.transform(state, transform)
                : state.rotate(transform.rotation).mirror(transform.mirror));
    }

    /** A player breaks the block: its drops (none in creative) fall as item entities and the block goes. */
    public List<ItemStack> breakBlock(Player breaker, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        BlockEntity be = level.getBlockEntity(pos);
        List<ItemStack> drops = breaker.isCreative() ? List.of() : state.getDrops(new LootParams.Builder(level).withBlockEntity(be));
        level.removeBlock(pos, false);
        for (ItemStack drop : drops) Block.popResource(level, pos, drop);
        return new ArrayList<>(drops);
    }
}
