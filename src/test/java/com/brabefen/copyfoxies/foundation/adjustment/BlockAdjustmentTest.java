/*
 * Tests block adjustment end to end: holding the adjust key while looking at a block opens a
 * screen with one button per adjustable property, and clicks send CYCLE requests that the server
 * applies and answers with snapshots. Requests sent with PacketDistributor are handled on the next
 * game tick, and NetworkRegistry.delivered records every payload in order. The helpers use it to
 * find the last snapshot, the client's session id and whether the server still holds a session.
 * Each test gets a fresh game from the field initializer. The tests cover the screen's text,
 * cycling that skips invalid values, the HUD hint and outline, several ways a session ends,
 * refused requests and the server's session rules.
 */
package com.brabefen.copyfoxies.foundation.adjustment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brabefen.copyfoxies.CopyFoxBlocks;
import com.brabefen.copyfoxies.CopyFoxies;
import com.brabefen.copyfoxies.content.copycat.edge_cut_prism.CopyFoxEdgeCutPrismBlock;
import com.brabefen.copyfoxies.content.copycat.quarter_panel.CopyFoxQuarterPanelBlock;
import com.brabefen.copyfoxies.foundation.adjustment.AdjustmentNetwork.Request;
import com.brabefen.copyfoxies.foundation.adjustment.AdjustmentNetwork.Snapshot;
import com.brabefen.copyfoxies.foundation.adjustment.client.BlockAdjustmentClient;
import com.brabefen.copyfoxies.foundation.adjustment.client.BlockAdjustmentScreen;

import java.util.List;

import net.createmod.catnip.outliner.Outliner;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import standin.host.Game;

class BlockAdjustmentTest {
    /**
     * The key mapping name that setKeyDown presses and releases.
     */
    static final String KEY = "key.copyfoxies.adjust_block";
    /**
     * Two blocks from the origin, where open puts the player, so it is within reach; the session
     * test moves the player to z 20 to leave reach.
     */
    static final BlockPos POS = new BlockPos(0, 0, 2);
    final Game game = Game.start();
    /**
     * Quadrant −/− starts at 2 so the screen shows a non-default value and the cycling test can
     * count 2, 3, 4.
     */
    final BlockState panel = CopyFoxBlocks.COPYFOX_QUARTER_PANEL.getDefaultState().setValue(CopyFoxQuarterPanelBlock.QUADRANT_NEG_NEG, 2);

    @AfterEach
    void releaseKey() {
        // Releases the key after every test.
        game.setKeyDown(KEY, false);
    }

    /** Places the block, looks at it from beside it and holds the adjust key: one tick opens, the next brings the snapshot. */
    BlockAdjustmentScreen open(BlockState state) {
        game.level.setBlock(POS, state, Block.UPDATE_ALL);
        game.moveTo(0, 0, 0);
        game.lookAt(POS);
        // The key is released for a tick before it is pressed, so open also works while the key is
        // still held from an earlier open, as the session test relies on.
        game.setKeyDown(KEY, false);
        game.tick();
        game.setKeyDown(KEY, true);
        game.tick();
        game.tick();
        return assertInstanceOf(BlockAdjustmentScreen.class, game.client.screen);
    }

    List<String> buttons() {
        // Labels come in button order, which is the index that game.click takes.
        return game.client.screen.children().stream().map(button -> button.getMessage().getString()).toList();
    }

    static List<String> strings(List<Component> lines) {
        return lines.stream().map(Component::getString).toList();
    }

    /** A request as a client would send it, handled on the next server tick. */
    void send(Request request) {
        PacketDistributor.sendToServer(request);
        game.tick();
    }

    static Request cycle(int session, int revision, int sequence, String action, int step) {
        return new Request(AdjustmentNetwork.CYCLE, session, POS, revision, sequence, CopyFoxies.asResource(action), step);
    }

    static <T> List<T> delivered(Class<T> type) {
        // Filters payloads sent in both directions: Requests come from the client, Snapshots from
        // the server.
        return NetworkRegistry.delivered.stream().filter(type::isInstance).map(type::cast).toList();
    }

    static Snapshot lastSnapshot() {
        // getLast throws NoSuchElementException if no snapshot has been delivered yet.
        return delivered(Snapshot.class).getLast();
    }

    /** The client's current session, from its last OPEN request. */
    static int clientSession() {
        return delivered(Request.class).stream().filter(request -> request.kind() == AdjustmentNetwork.OPEN).toList().getLast().session();
    }

    /** Whether the server still has the session: a KEEP for a session it dropped is answered with a closed snapshot. */
    boolean serverKeeps(int session) {
        int before = NetworkRegistry.delivered.size();
        // handle is called directly instead of through sendToServer, so any answer is in delivered
        // at once, with no tick needed.
        AdjustmentSessions.handle(game.player, Request.simple(AdjustmentNetwork.KEEP, session, POS));
        // A kept session gives no answer, so an unchanged count means the session is still held.
        return NetworkRegistry.delivered.size() == before;
    }

    @Test
    void holdingTheKeyOnABlockOpensTheScreenWithItsActions() {
        BlockAdjustmentScreen screen = open(panel);
        // Opening the screen sends an OPEN request as the client's latest request.
        assertEquals(AdjustmentNetwork.OPEN, delivered(Request.class).getLast().kind());
        // The facing button comes first, then one per quadrant, each showing its current value.
        assertEquals(List.of("Facing: Up", "Quadrant −/−: 2", "Quadrant +/−: 0", "Quadrant −/+: 0", "Quadrant +/+: 0"), buttons());
        AbstractWidget facing = screen.children().getFirst();
        // Rendering with the mouse one pixel inside the first button brings up that button's
        // tooltip.
        GuiGraphics frame = game.render(facing.getX() + 1, facing.getY() + 1);
        assertEquals(screen.children(), frame.widgets);
        assertEquals(List.of(List.of("Facing: Up", "The direction the block faces.")), frame.tooltips.stream().map(BlockAdjustmentTest::strings).toList());
        // The frame draws the block's name and the control hint.
        assertEquals(List.of("Copycat Quarter Panel", "Left click: next · Right click: previous · Release Left Alt to close"),
                frame.texts.stream().map(GuiGraphics.Text::text).toList());
    }

    @Test
    void leftClickCyclesForwardRightClickBackwardAndDisabledActionsShowWhy() {
        // A prism with u point 0 and v point 1, a valid start that the cycling below returns to.
        BlockState prism = CopyFoxBlocks.COPYFOX_EDGE_CUT_PRISM.getDefaultState().setValue(CopyFoxEdgeCutPrismBlock.FACE, Direction.DOWN)
                .setValue(CopyFoxEdgeCutPrismBlock.CORNER, 0).setValue(CopyFoxEdgeCutPrismBlock.U_POINT, 0)
                .setValue(CopyFoxEdgeCutPrismBlock.V_POINT, 1).setValue(CopyFoxEdgeCutPrismBlock.POSITIVE_SIDE, false);
        open(prism);
        // The other side of the cut would be empty: positive_side is disabled, says why, and takes no click.
        AbstractWidget side = game.client.screen.children().get(4);
        assertFalse(side.active);
        // Both a left click (0) and a right click (1) must return false; with short-circuit ||,
        // the right click is tried only because the left one was refused.
        assertFalse(game.click(4, 0) || game.click(4, 1));
        assertEquals(List.of("Positive side: Off", "Which side of the cut is kept.", "No other valid value"),
                strings(game.render(side.getX() + 1, side.getY() + 1).tooltips.getLast()));
        // Backward from 1, v_point 0 (both points 0) is not valid, so it wraps round to 8; forward from 8 skips 0 again.
        assertTrue(game.click(3, 1));
        // One tick lets the server apply the change and send back the snapshot that relabels the
        // button.
        game.tick();
        assertEquals(8, game.level.getBlockState(POS).getValue(CopyFoxEdgeCutPrismBlock.V_POINT));
        assertEquals("V point: 8", buttons().get(3));
        assertTrue(game.click(3, 0));
        game.tick();
        // Forward from 8 wraps past the invalid 0 to 1, which restores the starting state exactly.
        assertEquals(prism, game.level.getBlockState(POS));
        assertEquals("V point: 1", buttons().get(3));
    }

    @Test
    void hudHintsWhileLookingAndOutlineWhileOpen() {
        game.level.setBlock(POS, panel, Block.UPDATE_ALL);
        // Stone beside the panel serves as a block that cannot be adjusted.
        game.level.setBlock(POS.east(), Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        game.lookAt(POS);
        // The hint shows only while looking at the adjustable panel, without holding the key.
        assertEquals(List.of("Hold Left Alt to adjust this block"), game.render(0, 0).texts.stream().map(GuiGraphics.Text::text).toList());
        // With the GUI hidden, the hint is not drawn.
        game.client.options.hideGui = true;
        assertTrue(game.render(0, 0).texts.isEmpty());
        game.client.options.hideGui = false;
        game.lookAt(POS.east());
        // Looking at the stone shows no hint.
        assertTrue(game.render(0, 0).texts.isEmpty());

        open(panel);
        game.render(0, 0);
        Outliner.Outline outline = Outliner.getInstance().getOutlines().get("copyfoxAdjustment");
        // The outline is the shape's bounds moved to POS and grown by 0.005 on every side.
        assertEquals(panel.getShape(game.level, POS).bounds().move(POS).inflate(0.005D), outline.box());
        game.setKeyDown(KEY, false);
        game.tick();
        // After release and one tick, the outline is gone.
        assertNull(Outliner.getInstance().getOutlines().get("copyfoxAdjustment"));
    }

    @Test
    void releasingMovingAwayBlockChangeServerStopAndLogoutEndTheSession() {
        open(panel);
        game.setKeyDown(KEY, false);
        game.tick();
        // Releasing the key closes the screen on the client within one tick.
        assertNull(game.client.screen);
        game.tick();
        // After one more tick the server has dropped the session too.
        assertFalse(serverKeeps(clientSession()));

        // Out of reach, the server drops the session on its next check and its closed snapshot closes the screen.
        open(panel);
        game.moveTo(0, 0, 20);
        // Five ticks give the server time to run its reach check and deliver the closed snapshot.
        for (int tick = 0; tick < 5; tick++) game.tick();
        assertTrue(lastSnapshot().closed());
        assertNull(game.client.screen);
        assertFalse(serverKeeps(clientSession()));

        open(panel);
        game.level.setBlock(POS, Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        game.tick();
        // When the block is replaced, the client clears its target after one tick.
        assertNull(BlockAdjustmentClient.target());

        // A stopped server has no sessions: the client's next KEEP is answered closed.
        open(panel);
        game.stopServer();
        // Twenty-five ticks exceed the 20-tick KEEP interval, so at least one KEEP reaches the
        // stopped server and gets the closed answer.
        for (int tick = 0; tick < 25; tick++) game.tick();
        assertNull(game.client.screen);

        open(panel);
        game.logOut();
        // Logging out clears the target immediately, without a tick.
        assertNull(BlockAdjustmentClient.target());
        assertFalse(serverKeeps(clientSession()));
    }

    @Test
    void requestsOfUnknownKindStepOrActionAreRefused() {
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf();
        Request.CODEC.encode(buf, Request.simple(4, 1, POS));
        // A request of kind 4 encodes, but decoding it throws, so an unknown kind never reaches
        // the server's handler.
        assertThrows(IllegalArgumentException.class, () -> Request.CODEC.decode(buf));

        game.level.setBlock(POS, panel, Block.UPDATE_ALL);
        send(Request.simple(AdjustmentNetwork.OPEN, 7, POS));
        // A freshly opened session reports revision 1.
        assertEquals(1, lastSnapshot().revision());
        // A step of 2 is refused as invalid.
        send(cycle(7, 1, 1, "facing", 2));
        assertEquals(BlockAdjustments.text("invalid"), lastSnapshot().message());
        // The panel has no "powered" action, so this is refused as invalid too.
        send(cycle(7, 1, 2, "powered", 1));
        assertEquals(BlockAdjustments.text("invalid"), lastSnapshot().message());
        // Neither refused request touches the block.
        assertEquals(panel, game.level.getBlockState(POS));
    }

    @Test
    void sessionRulesStaleRevisionOneActionPerTickAndHeartbeat() {
        game.level.setBlock(POS, panel, Block.UPDATE_ALL);
        send(Request.simple(AdjustmentNetwork.OPEN, 7, POS));
        // Revision 0 is older than the session's revision 1, so the cycle is refused as "changed"
        // and the block stays as it was.
        send(cycle(7, 0, 1, "facing", 1));
        assertEquals(BlockAdjustments.text("changed"), lastSnapshot().message());
        assertEquals(panel, game.level.getBlockState(POS));

        // Two cycles in one tick: the second, though at the new revision, is refused.
        PacketDistributor.sendToServer(cycle(7, 1, 2, "quadrant_neg_neg", 1));
        send(cycle(7, 2, 3, "quadrant_neg_neg", 1));
        // Only the first cycle took effect (2 to 3), which moved the revision to 2.
        assertEquals(3, game.level.getBlockState(POS).getValue(CopyFoxQuarterPanelBlock.QUADRANT_NEG_NEG));
        // The second cycle in the same tick is refused with the same "changed" message as a stale
        // revision.
        assertEquals(BlockAdjustments.text("changed"), lastSnapshot().message());
        send(cycle(7, 2, 4, "quadrant_neg_neg", 1));
        // On the next tick, a cycle at revision 2 is accepted: 3 to 4.
        assertEquals(4, game.level.getBlockState(POS).getValue(CopyFoxQuarterPanelBlock.QUADRANT_NEG_NEG));

        // Without a heartbeat for over 100 ticks the server closes the session.
        for (int tick = 0; tick < 99; tick++) game.tick();
        // Ninety-nine ticks after the last request, the session is still open.
        assertFalse(lastSnapshot().closed());
        for (int tick = 0; tick < 4; tick++) game.tick();
        // Four more ticks pass the 100-tick limit, and the server sends a closed snapshot.
        assertTrue(lastSnapshot().closed());
        // The closed snapshot names session 7, the session it ended.
        assertEquals(7, lastSnapshot().session());

        // The client's KEEP every 20 ticks holds its own session open.
        open(panel);
        // 150 ticks exceed the 100-tick limit, so only the client's KEEPs keep this session open.
        for (int tick = 0; tick < 150; tick++) game.tick();
        assertNotNull(game.client.screen);
        assertTrue(serverKeeps(clientSession()));
    }
}
