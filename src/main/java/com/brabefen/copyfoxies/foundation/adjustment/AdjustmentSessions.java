/*
 * Server side of the adjustment protocol, with at most one session per player keyed by UUID. OPEN
 * builds a session for a block whose type has an adapter, and CYCLE applies one action step after
 * checks on sequence, revision and per-tick rate. KEEP only refreshes the heartbeat. Every fourth
 * server tick, a session is dropped if its player is gone, has been silent for over 100 ticks, or
 * fails valid; the others resend a snapshot when their views change. register must be called so
 * that ticking, server stop and logout cleanup are hooked up.
 */
package com.brabefen.copyfoxies.foundation.adjustment;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

public final class AdjustmentSessions {
    private static final Map<UUID, Session> SESSIONS = new HashMap<>();

    private static final class Session {
        /**
         * The block entity is captured at open, and valid requires the same object later, so a
         * replaced block entity ends the session.
         */
        final int id; final ServerLevel level; final BlockPos pos; final BlockEntity entity;
        final BlockAdjustmentAdapter adapter;
        BlockState state; List<AdjustmentActionView> views = List.of();
        /**
         * revision goes up on each change refresh detects, ack is the highest CYCLE sequence
         * accepted, and heartbeat is the tick of the last request.
         */
        int revision; int ack; long heartbeat;
        /**
         * Starting at Long.MIN_VALUE means the first action can never match the current tick.
         */
        long lastAction = Long.MIN_VALUE;

        Session(ServerPlayer player, AdjustmentNetwork.Request request, BlockAdjustmentAdapter adapter) {
            id = request.session(); level = player.serverLevel(); pos = request.pos().immutable();
            entity = level.getBlockEntity(pos); state = level.getBlockState(pos);
            this.adapter = adapter; heartbeat = player.server.getTickCount(); refresh(player);
        }

        /**
         * Only the block type is compared, so property changes made by actions keep the session
         * alive.
         */
        boolean valid(ServerPlayer p) {
            return this.level == p.serverLevel() && BlockAdjustmentService.canReach(p, pos)
                    && level.getBlockState(pos).getBlock() == state.getBlock() && level.getBlockEntity(pos) == entity;
        }

        boolean refresh(ServerPlayer player) {
            BlockState next = level.getBlockState(pos);
            AdjustmentReadContext context = new AdjustmentReadContext(level, pos, next, entity, player);
            // Every view is rebuilt from the live state. The state is compared by identity, which
            // works because each block state is a shared instance, and the views are compared by
            // list equality.
            List<AdjustmentActionView> nextViews = adapter.actions().stream().map(a -> a.describe(context)).toList();
            if (next == state && nextViews.equals(views)) return false;
            state = next; views = nextViews; revision++;
            return true;
        }

        void send(ServerPlayer player, Component message) {
            PacketDistributor.sendToPlayer(player, new AdjustmentNetwork.Snapshot(
                    id, revision, ack, false, message, views));
        }
    }

    public static void register() {
        NeoForge.EVENT_BUS.addListener(AdjustmentSessions::tick);
        NeoForge.EVENT_BUS.addListener((ServerStoppedEvent e) -> SESSIONS.clear());
        NeoForge.EVENT_BUS.addListener((PlayerEvent.PlayerLoggedOutEvent e) -> SESSIONS.remove(e.getEntity().getUUID()));
    }

    public static void handle(ServerPlayer player, AdjustmentNetwork.Request request) {
        UUID key = player.getUUID(); long now = player.server.getTickCount();
        if (request.kind() == AdjustmentNetwork.OPEN) {
            // OPEN always discards any earlier session of this player, even if the new one is then
            // refused.
            SESSIONS.remove(key);
            // Session ids must be positive, so 0 or a negative id is answered with a closed
            // snapshot.
            if (request.session() <= 0 || !BlockAdjustmentService.canReach(player, request.pos())) {
                closed(player, request.session()); return;
            }
            BlockAdjustmentAdapter adapter = BlockAdjustments.adapter(player.level().getBlockState(request.pos()).getBlock());
            if (adapter == null) { closed(player, request.session()); return; }
            Session session = new Session(player, request, adapter);
            SESSIONS.put(key, session); session.send(player, Component.empty()); return;
        }
        Session session = SESSIONS.get(key);
        // A request for an unknown or superseded session id gets a closed snapshot, so the client
        // drops that session.
        if (session == null || session.id != request.session()) { closed(player, request.session()); return; }
        if (request.kind() == AdjustmentNetwork.CLOSE) { SESSIONS.remove(key); return; }
        if (!session.valid(player)) { SESSIONS.remove(key); closed(player, session.id); return; }
        session.heartbeat = now;
        if (request.kind() == AdjustmentNetwork.KEEP) return;
        if (request.kind() != AdjustmentNetwork.CYCLE) return;
        // A repeated or old sequence is not applied again; the current snapshot is resent. For
        // example, with ack 5, a second request with sequence 5 only resends.
        if (request.sequence() <= session.ack) { session.send(player, Component.empty()); return; }
        // ack advances before the checks below, so a request rejected as changed or invalid still
        // counts as used.
        session.ack = request.sequence(); boolean changed = session.refresh(player);
        // Refused if the state changed since the last snapshot, the client's revision is stale, or
        // an action already ran this tick. For example, a client at revision 3 against session
        // revision 4 gets "changed" along with the fresh snapshot.
        if (changed || request.revision() != session.revision || session.lastAction == now) {
            session.send(player, BlockAdjustments.text("changed")); return;
        }
        // Any step other than +1 or -1 is refused before any action is looked up.
        if (request.step() != 1 && request.step() != -1) { session.send(player, BlockAdjustments.text("invalid")); return; }
        AdjustmentAction action = session.adapter.actions().stream().filter(a -> a.id().equals(request.action())).findFirst().orElse(null);
        AdjustmentActionView view = session.views.stream().filter(v -> v.id().equals(request.action())).findFirst().orElse(null);
        // Visibility and enabled come from the views of the last refresh, which this request has
        // just updated.
        if (action == null || view == null || !view.visible() || !view.enabled()) {
            session.send(player, view == null ? BlockAdjustments.text("invalid") : view.disabledReason()); return;
        }
        // Set before apply, so a second CYCLE in the same tick is refused by the check above.
        session.lastAction = now;
        AdjustmentResult result = action.apply(new AdjustmentWriteContext(session.level, session.pos, player),
                request.step() == 1 ? CycleDirection.NEXT : CycleDirection.PREVIOUS);
        // Validity is checked again because the action may have changed the block or its entity.
        if (!session.valid(player)) { SESSIONS.remove(key); closed(player, session.id); return; }
        session.refresh(player); session.send(player, result.message());
    }

    private static void tick(ServerTickEvent.Post event) {
        long now = event.getServer().getTickCount();
        // Runs only on ticks divisible by 4. With the 100-tick limit, a client must send KEEP or
        // CYCLE at least every 100 ticks to keep its session.
        if (now % 4L != 0L) return;
        Iterator<Map.Entry<UUID, Session>> it = SESSIONS.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, Session> entry = it.next();
            ServerPlayer player = event.getServer().getPlayerList().getPlayer(entry.getKey());
            Session session = entry.getValue();
            if (player == null || now - session.heartbeat > 100L || !session.valid(player)) {
                // Removing through the iterator keeps the ongoing iteration over the map valid.
                it.remove();
                if (player != null) closed(player, session.id);
                continue;
            }
            if (session.refresh(player)) session.send(player, Component.empty());
        }
    }

    /**
     * A closed snapshot has revision 0, no actions and the "unavailable" message.
     */
    private static void closed(ServerPlayer player, int session) {
        PacketDistributor.sendToPlayer(player, new AdjustmentNetwork.Snapshot(
                session, 0, 0, true, BlockAdjustments.text("unavailable"), List.of()));
    }

    private AdjustmentSessions() {}
}
