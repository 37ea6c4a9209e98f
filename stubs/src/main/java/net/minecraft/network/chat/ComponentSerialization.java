// Stand-in for Minecraft's ComponentSerialization: a stream codec for components (literal or key, arguments, siblings).
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

public final class ComponentSerialization {
    /**
     * Uses its own byte layout, read back only by this stub's read. The game's codec sends
     * components as NBT through the component codec, so these bytes do not match the game's.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, Component> STREAM_CODEC = StreamCodec.of(ComponentSerialization::write, ComponentSerialization::read);

    private static void write(RegistryFriendlyByteBuf buf, Component component) {
        MutableComponent m = (MutableComponent) component;
        buf.writeBoolean(m.getLiteral() != null);
        buf.writeUtf(m.getLiteral() != null ? m.getLiteral() : m.getKey());
        buf.writeVarInt(m.getArgs().size());
        for (Object arg : m.getArgs()) {
            buf.writeBoolean(arg instanceof Component);
            if (arg instanceof Component c) write(buf, c); else buf.writeUtf(String.valueOf(arg));
        }
        buf.writeVarInt(m.getSiblings().size());
        for (Component sibling : m.getSiblings()) write(buf, sibling);
    }

    private static Component read(RegistryFriendlyByteBuf buf) {
        boolean literal = buf.readBoolean();
        String text = buf.readUtf();
        int argCount = buf.readVarInt();
        List<Object> args = new ArrayList<>();
        for (int i = 0; i < argCount; i++) args.add(buf.readBoolean() ? read(buf) : buf.readUtf());
        MutableComponent m = literal ? Component.literal(text) : Component.translatable(text, args.toArray());
        int siblings = buf.readVarInt();
        for (int i = 0; i < siblings; i++) m.append(read(buf));
        return m;
    }

    private ComponentSerialization() {}
}
