// Stand-in for NeoForge's NetworkRegistry: the registered payloads, and a loopback connection for singleplayer.
// A sent payload is encoded with its codec, decoded again and handed to its handler at once; enqueued work
// runs on the receiving side's next tick (the server's task queue, or the executor the client installs).
package net.neoforged.neoforge.network.registration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public final class NetworkRegistry {
    private record Entry(StreamCodec<? super RegistryFriendlyByteBuf, ?> codec, IPayloadHandler<?> handler, boolean toServer) {}

    private static final Map<ResourceLocation, Entry> PAYLOADS = new HashMap<>();
    /** Set by the client: where client-side work runs, and the client's player. */
    public static Consumer<Runnable> clientExecutor = Runnable::run;
    public static Supplier<Player> clientPlayer = () -> null;
    /** Set by the integrated server: the player a client's payloads come from. */
    public static Supplier<ServerPlayer> serverPlayer = () -> null;
    /** Every payload delivered, as its receiver decoded it, in order, for runs to read. */
    public static final List<CustomPacketPayload> delivered = new ArrayList<>();

    static void register(CustomPacketPayload.Type<?> type, StreamCodec<? super RegistryFriendlyByteBuf, ?> codec, IPayloadHandler<?> handler, boolean toServer, String version) {
        if (PAYLOADS.putIfAbsent(type.id(), new Entry(codec, handler, toServer)) != null)
            throw new IllegalStateException("Payload " + type.id() + " is already registered");
    }

    public static void sendToServer(CustomPacketPayload payload) {
        ServerPlayer sender = serverPlayer.get();
        deliver(payload, true, sender, task -> sender.server.execute(task));
    }

    public static void sendToClient(CustomPacketPayload payload) {
        deliver(payload, false, clientPlayer.get(), clientExecutor);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void deliver(CustomPacketPayload payload, boolean toServer, Player player, Consumer<Runnable> executor) {
        Entry entry = PAYLOADS.get(payload.type().id());
        if (entry == null || entry.toServer() != toServer)
            throw new IllegalStateException("Payload " + payload.type().id() + " is not registered for this direction");
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf();
        ((StreamCodec) entry.codec()).encode(buf, payload);
        Object received = entry.codec().decode(buf);
        delivered.add((CustomPacketPayload) received);
        ((IPayloadHandler) entry.handler()).handle(received, new IPayloadContext() {
            @Override public Player player() { return player; }
            @Override public CompletableFuture<Void> enqueueWork(Runnable task) {
                CompletableFuture<Void> done = new CompletableFuture<>();
                executor.accept(() -> { task.run(); done.complete(null); });
                return done;
            }
        });
    }

    private NetworkRegistry() {}
}
