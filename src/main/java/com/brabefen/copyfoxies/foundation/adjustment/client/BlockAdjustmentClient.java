/*
 * Runs the client side of one adjustment session for the block under the crosshair. Pressing the
 * key on a registered block opens a BlockAdjustmentScreen and sends a request to the server.
 * Server snapshots arriving at receive replace the action views, and cycle sends one change at a
 * time, tagged with the last revision and a sequence number. While the session is open, each tick
 * either keeps it alive or closes it. All state is static and shared with the screen, so only one
 * session exists at a time.
 */
package com.brabefen.copyfoxies.foundation.adjustment.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.brabefen.copyfoxies.foundation.adjustment.AdjustmentActionView;
import com.brabefen.copyfoxies.foundation.adjustment.AdjustmentNetwork;
import com.brabefen.copyfoxies.foundation.adjustment.BlockAdjustments;
import com.brabefen.copyfoxies.foundation.adjustment.CycleDirection;

import java.util.List;

import net.createmod.catnip.outliner.Outliner;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.lwjgl.glfw.GLFW;

@EventBusSubscriber(modid = "copyfoxies", value = Dist.CLIENT)
public final class BlockAdjustmentClient {
    public static final KeyMapping KEY = new KeyMapping(
            "key.copyfoxies.adjust_block",
            InputConstants.Type.KEYSYM,
            InputConstants.KEY_LALT,
            "key.categories.copyfoxies"
    );

    /**
     * Incremented on every open and copied into session; receive drops packets whose session
     * differs, so late replies to an earlier session are ignored.
     */
    private static int epoch;
    private static int session;
    /**
     * Highest snapshot revision accepted, reset to 0 on open; while it is 0, waiting() is true.
     */
    private static int revision;
    private static int sequence;
    /**
     * Number of the change still unacknowledged, or 0 when none is in flight.
     */
    private static int pending;
    private static int age;
    /**
     * Consecutive ticks spent waiting; more than 100 of them closes the session.
     */
    private static int waitingTicks;
    /**
     * Previous tick's key state, so that holding the key opens a session only once per press.
     */
    private static boolean wasDown;
    private static BlockPos target;
    private static Level level;
    private static Block block;
    private static List<AdjustmentActionView> views = List.of();
    private static Component message = Component.empty();
    /**
     * Id of the last action cycled; it is not cleared when the reply arrives.
     */
    private static ResourceLocation feedbackAction;

    public static void setup() {
        AdjustmentNetwork.receiver(BlockAdjustmentClient::receive);
    }

    public static List<AdjustmentActionView> views() {
        return views;
    }

    public static ResourceLocation feedbackAction() {
        return feedbackAction;
    }

    public static Component message() {
        return message;
    }

    /**
     * True while a change is unacknowledged or before the first snapshot arrives; cycle sends
     * nothing during that time.
     */
    public static boolean waiting() {
        return pending != 0 || revision == 0;
    }

    public static BlockPos target() {
        return target;
    }

    public static boolean held() {
        Minecraft mc = Minecraft.getInstance();
        InputConstants.Key key = KEY.getKey();
        // A negative key value means no usable key. Mouse buttons are read through GLFW, because
        // isKeyDown only reads keyboard keys.
        if (!mc.isWindowActive() || key.getValue() < 0)
            return false;
        if (key.getType() == InputConstants.Type.MOUSE) {
            return GLFW.glfwGetMouseButton(mc.getWindow().getWindow(), key.getValue())
                    == GLFW.GLFW_PRESS;
        }
        return InputConstants.isKeyDown(mc.getWindow().getWindow(), key.getValue());
    }

    @SubscribeEvent
    public static void tick(ClientTickEvent.Post event) {
        tickInput(held());
    }

    /**
     * Takes the key state as a parameter rather than reading it here, so held() is checked once
     * per tick in the caller.
     */
    static void tickInput(boolean down) {
        Minecraft mc = Minecraft.getInstance();
        if (target != null) {
            // Resets to 0 as soon as a tick is spent not waiting, so only an unbroken wait can
            // reach the limit.
            waitingTicks = waiting() ? waitingTicks + 1 : 0;
            // Ends the session when the key is released, the wait runs too long, the level or
            // player is gone, the screen changes, the chunk unloads, or the target's block is no
            // longer the one captured at open.
            if (!down || waitingTicks > 100 || mc.level == null || mc.level != level
                    || mc.player == null
                    || !(mc.screen instanceof BlockAdjustmentScreen)
                    || !mc.level.hasChunkAt(target)
                    || mc.level.getBlockState(target).getBlock() != block)
                close();
            else if (++age % 20 == 0)
                PacketDistributor.sendToServer(
                        AdjustmentNetwork.Request.simple(AdjustmentNetwork.KEEP, session, target));
        } else if (down && !wasDown) {
            BlockPos candidate = availableTarget();
            if (candidate != null)
                open(candidate);
        }
        wasDown = down;
    }

    /**
     * Returns a position only when no screen is open, the player is alive, not spectating and
     * allowed to build, the key is bound, and the crosshair is on a loaded block that has an
     * adapter. Both the hint and opening use this check.
     */
    public static BlockPos availableTarget() {
        Minecraft mc = Minecraft.getInstance();
        if (
                mc.screen != null || mc.level == null || mc.player == null ||
                        !mc.player.isAlive() || mc.player.isSpectator() ||
                        !mc.player.mayBuild() || KEY.isUnbound()
        )
            return null;
        if (!(mc.hitResult instanceof BlockHitResult hit) ||
                hit.getType() != HitResult.Type.BLOCK ||
                !mc.level.hasChunkAt(hit.getBlockPos()))
            return null;
        return BlockAdjustments.adapter(mc.level.getBlockState(hit.getBlockPos()).getBlock()) == null
                ? null : hit.getBlockPos();
    }

    public static Component hintText() {
        return Component.translatable("copyfoxies.adjust.open_hint", KEY.getTranslatedKeyMessage());
    }

    @SubscribeEvent
    public static void hint(RenderGuiEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.options.hideGui || availableTarget() == null)
            return;
        Component text = hintText();
        int width = mc.getWindow().getGuiScaledWidth();
        int height = mc.getWindow().getGuiScaledHeight();
        // Places the hint 78 pixels above the bottom when canHurtPlayer() is true, and 48 pixels
        // above otherwise.
        int y = height - (mc.gameMode != null && mc.gameMode.canHurtPlayer() ? 78 : 48);
        event.getGuiGraphics().drawString(
                mc.font, text, (width - mc.font.width(text)) / 2, y, 0xffffffff, true);
    }

    /**
     * Resets every per-session field before opening the screen and sending, so views, pending
     * numbers and feedback from an earlier session never carry over. It does nothing while another
     * screen is open.
     */
    public static void open(BlockPos pos) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null || mc.screen != null)
            return;
        target = pos.immutable();
        level = mc.level;
        block = mc.level.getBlockState(pos).getBlock();
        // The session number comes from epoch, which is never reset, so each open gets a new
        // number.
        session = ++epoch;
        revision = 0;
        sequence = 0;
        pending = 0;
        age = 0;
        waitingTicks = 0;
        views = List.of();
        feedbackAction = null;
        message = BlockAdjustments.text("loading");
        mc.setScreen(new BlockAdjustmentScreen());
        PacketDistributor.sendToServer(
                AdjustmentNetwork.Request.simple(AdjustmentNetwork.OPEN, session, target));
    }

    public static void cycle(ResourceLocation id, CycleDirection direction) {
        if (target == null || waiting())
            return;
        // Unknown, hidden or disabled actions are ignored, as is anything sent while waiting, so
        // at most one change is in flight.
        AdjustmentActionView view = views.stream()
                .filter(action -> action.id().equals(id))
                .findFirst()
                .orElse(null);
        if (view == null || !view.visible() || !view.enabled())
            return;
        feedbackAction = id;
        message = Component.empty();
        // The first cycle of a session sends 1 and sets pending to 1, which blocks further cycles
        // until a snapshot acknowledges 1 or more.
        pending = ++sequence;
        PacketDistributor.sendToServer(new AdjustmentNetwork.Request(
                AdjustmentNetwork.CYCLE,
                session,
                target,
                revision,
                pending,
                id,
                direction.step
        ));
    }

    private static void receive(AdjustmentNetwork.Snapshot packet) {
        if (target == null || packet.session() != session)
            return;
        if (packet.closed()) {
            close();
            return;
        }
        // Older revisions are dropped and equal ones accepted, so a snapshot that repeats the
        // current revision still refreshes views and can clear pending.
        if (packet.revision() < revision)
            return;
        revision = packet.revision();
        views = packet.actions();
        message = packet.message();
        if (packet.acknowledged() >= pending)
            pending = 0;
        // Only an open adjustment screen is told to refresh; the shared fields are updated either
        // way.
        if (Minecraft.getInstance().screen instanceof BlockAdjustmentScreen screen)
            screen.updateActions();
    }

    public static void close() {
        close(true);
    }

    public static void screenRemoved() {
        close(false);
    }

    private static void close(boolean removeScreen) {
        Minecraft mc = Minecraft.getInstance();
        if (target == null)
            return;
        // target is cleared before anything else, so any further call made while closing stops at
        // the guard above.
        BlockPos pos = target;
        target = null;
        views = List.of();
        level = null;
        block = null;
        pending = 0;
        Outliner.getInstance().remove("copyfoxAdjustment");
        // The closing request is sent with the saved position, and only while a connection exists.
        if (mc.getConnection() != null)
            PacketDistributor.sendToServer(
                    AdjustmentNetwork.Request.simple(AdjustmentNetwork.CLOSE, session, pos));
        // screenRemoved passes false, because that screen is already going away.
        if (removeScreen && mc.screen instanceof BlockAdjustmentScreen)
            mc.setScreen(null);
    }

    @SubscribeEvent
    public static void logout(ClientPlayerNetworkEvent.LoggingOut event) {
        close(false);
        // Also resets wasDown, so the first press after logging out counts as a fresh press.
        wasDown = false;
    }

    /**
     * Each frame after entities, outlines the target's current shape bounds, grown slightly to sit
     * just outside its faces. close removes the outline by the same key.
     */
    @SubscribeEvent
    public static void render(RenderLevelStageEvent event) {
        if (target == null || event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES)
            return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null)
            return;
        VoxelShape shape = mc.level.getBlockState(target).getShape(mc.level, target);
        if (!shape.isEmpty()) {
            Outliner.getInstance()
                    .showAABB("copyfoxAdjustment", shape.bounds().move(target).inflate(0.005D))
                    .colored(0xffd34e)
                    .lineWidth(1 / 32f)
                    .disableLineNormals();
        }
    }

    private BlockAdjustmentClient() {
    }
}
