/*
 * Defines the two packets of the block adjustment protocol and registers their handlers. The
 * client sends Request packets of kind OPEN, CYCLE, KEEP or CLOSE, and the server passes each one
 * to AdjustmentSessions.handle on the main thread. The server replies with Snapshot packets that
 * carry the session id, revision, last acknowledged sequence, a closed flag, a message and the
 * action views. On the client, each Snapshot goes on the main thread to the callback set through
 * receiver. Each codec writes only the fields that a given request kind uses.
 */
package com.brabefen.copyfoxies.foundation.adjustment;

import com.brabefen.copyfoxies.CopyFoxies;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class AdjustmentNetwork {
    /**
     * Request kinds, sent as one byte; read rejects any value outside 0 to 3.
     */
    public static final int OPEN = 0, CYCLE = 1, KEEP = 2, CLOSE = 3;
    /**
     * Starts as a no-op, so snapshots that arrive before a callback is set are dropped.
     */
    private static Consumer<Snapshot> receiver = packet -> {};

    public static void receiver(Consumer<Snapshot> callback) { receiver = callback; }

    public static void register(RegisterPayloadHandlersEvent event) {
        PayloadRegistrar registrar = event.registrar("2");
        // enqueueWork moves handling off the network thread, so the session map and the level are
        // only touched on the main thread.
        registrar.playToServer(Request.TYPE, Request.CODEC, (Request packet, IPayloadContext context) -> context.enqueueWork(() -> {
            Player sender = context.player();
            // A sender that is not a ServerPlayer is ignored.
            if (sender instanceof ServerPlayer player) {
                AdjustmentSessions.handle(player, packet);
            }
        }));
        registrar.playToClient(Snapshot.TYPE, Snapshot.CODEC, (Snapshot packet, IPayloadContext context) -> context.enqueueWork(() -> receiver.accept(packet)));
    }

    private AdjustmentNetwork() {}

    /**
     * session is a client-chosen id, revision is the snapshot revision the client last saw,
     * sequence numbers CYCLE requests, and step is +1 or -1.
     */
    public record Request(int kind, int session, BlockPos pos, int revision, int sequence,
                          ResourceLocation action, int step) implements CustomPacketPayload {
        public static final Type<Request> TYPE = new Type<>(CopyFoxies.asResource("adjust/request"));
        public static final StreamCodec<RegistryFriendlyByteBuf, Request> CODEC = StreamCodec.ofMember(Request::write, Request::read);

        private void write(RegistryFriendlyByteBuf buf) {
            buf.writeByte(kind);
            buf.writeVarInt(session);
            // OPEN carries only the position. CYCLE carries revision, sequence, action id and
            // step. KEEP and CLOSE carry just kind and session.
            if (kind == OPEN) buf.writeBlockPos(pos);
            if (kind == CYCLE) {
                buf.writeVarInt(revision);
                buf.writeVarInt(sequence);
                buf.writeResourceLocation(action);
                // step is written as one byte and read back with the signed readByte, so -1
                // survives the round trip.
                buf.writeByte(step);
            }
        }

        private static Request read(RegistryFriendlyByteBuf buf) {
            // The kind is read unsigned as 0 to 255, and values above CLOSE are rejected once the
            // session id has been read.
            int kind = buf.readUnsignedByte();
            int session = buf.readVarInt();
            if (kind < OPEN || kind > CLOSE) throw new IllegalArgumentException("Invalid adjustment request");
            // Fields that a kind does not carry are filled with BlockPos.ZERO, zeros and a "none"
            // action id, the same as simple builds.
            BlockPos pos = kind == OPEN ? buf.readBlockPos() : BlockPos.ZERO;
            return kind == CYCLE
                    ? new Request(kind, session, pos, buf.readVarInt(), buf.readVarInt(), buf.readResourceLocation(), buf.readByte())
                    : new Request(kind, session, pos, 0, 0, CopyFoxies.asResource("none"), 0);
        }

        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
        /**
         * Builds requests of kinds other than CYCLE, which need no cycle fields.
         */
        public static Request simple(int kind, int session, BlockPos pos) {
            return new Request(kind, session, pos, 0, 0, CopyFoxies.asResource("none"), 0);
        }
    }

    public record Snapshot(int session, int revision, int acknowledged, boolean closed,
                           Component message, List<AdjustmentActionView> actions) implements CustomPacketPayload {
        /**
         * The compact constructor copies actions with List.copyOf, so the list is immutable and a
         * null element throws.
         */
        public Snapshot { actions = List.copyOf(actions); }

        public static final Type<Snapshot> TYPE = new Type<>(CopyFoxies.asResource("adjust/snapshot"));
        public static final StreamCodec<RegistryFriendlyByteBuf, Snapshot> CODEC = StreamCodec.ofMember(Snapshot::write, Snapshot::read);

        private void write(RegistryFriendlyByteBuf buf) {
            buf.writeVarInt(session);
            buf.writeVarInt(revision);
            buf.writeVarInt(acknowledged);
            buf.writeBoolean(closed);
            ComponentSerialization.STREAM_CODEC.encode(buf, message);
            buf.writeVarInt(actions.size());
            for (AdjustmentActionView action : actions) {
                buf.writeResourceLocation(action.id());
                buf.writeResourceLocation(action.iconType());
                // The four components are written in the fixed order label, value, description,
                // disabledReason, and read must follow the same order.
                for (Component component : List.of(action.label(), action.value(), action.description(), action.disabledReason()))
                    ComponentSerialization.STREAM_CODEC.encode(buf, component);
                buf.writeBoolean(action.visible());
                buf.writeBoolean(action.enabled());
            }
        }

        private static Snapshot read(RegistryFriendlyByteBuf buf) {
            int session = buf.readVarInt();
            int revision = buf.readVarInt();
            int acknowledged = buf.readVarInt();
            boolean closed = buf.readBoolean();
            Component message = ComponentSerialization.STREAM_CODEC.decode(buf);
            int count = buf.readVarInt();
            // A count above 32 or below 0 fails decoding, so a snapshot can hold at most 32
            // actions.
            if (count < 0 || count > 32) throw new IllegalArgumentException("Too many adjustment actions");
            ArrayList<AdjustmentActionView> actions = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                ResourceLocation id = buf.readResourceLocation();
                ResourceLocation iconType = buf.readResourceLocation();
                Component label = ComponentSerialization.STREAM_CODEC.decode(buf);
                Component value = ComponentSerialization.STREAM_CODEC.decode(buf);
                Component description = ComponentSerialization.STREAM_CODEC.decode(buf);
                Component disabledReason = ComponentSerialization.STREAM_CODEC.decode(buf);
                // Java evaluates arguments left to right, so visible is read before enabled,
                // matching the write order.
                actions.add(new AdjustmentActionView(
                        id, iconType, label, value, description, buf.readBoolean(), buf.readBoolean(), disabledReason));
            }
            return new Snapshot(session, revision, acknowledged, closed, message, actions);
        }

        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }
}
