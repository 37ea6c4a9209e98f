// Stand-in for Minecraft's Component: literal or translatable text, equal by value.
package net.minecraft.network.chat;

import java.util.List;

public interface Component {
    /** The text as shown, translations resolved through the lang files. */
    String getString();
    List<Component> getSiblings();
    MutableComponent copy();

    static MutableComponent empty() { return literal(""); }
    static MutableComponent literal(String text) { return new MutableComponent(text, null, List.of()); }
    static MutableComponent translatable(String key, Object... args) { return new MutableComponent(null, key, List.of(args)); }
}
