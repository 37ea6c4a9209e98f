// Stand-in for Blaze3D's InputConstants: key codes, keys by type and code, and whether a key is down in a window
// (the host sets that state, as the window system would report it).
package com.mojang.blaze3d.platform;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

public class InputConstants {
    public static final int KEY_LALT = GLFW.GLFW_KEY_LEFT_ALT;
    public static final Key UNKNOWN = Type.KEYSYM.getOrCreate(-1);
    private static final Map<Long, Set<Integer>> KEYS_DOWN = new HashMap<>();

    public static boolean isKeyDown(long window, int key) { return KEYS_DOWN.getOrDefault(window, Set.of()).contains(key); }

    /** The host's side of the window: a key went down or came up. */
    public static void setKeyDown(long window, int key, boolean down) {
        Set<Integer> keys = KEYS_DOWN.computeIfAbsent(window, w -> new HashSet<>());
        if (down) keys.add(key); else keys.remove(key);
    }

    public enum Type {
        KEYSYM("key.keyboard"), SCANCODE("scancode"), MOUSE("key.mouse");

        private final String prefix;
        private final Map<Integer, Key> keys = new HashMap<>();

        Type(String prefix) { this.prefix = prefix; }

        /** One shared key per code; its name is the prefix and the key's name (left.alt), or "unknown" below 0. */
        public Key getOrCreate(int value) {
            return keys.computeIfAbsent(value, v -> new Key(this, v, prefix + "." + (v < 0 ? "unknown" : this == KEYSYM && v == KEY_LALT ? "left.alt" : String.valueOf(v))));
        }
    }

    public static final class Key {
        private final Type type;
        private final int value;
        private final String name;

        private Key(Type type, int value, String name) {
            this.type = type;
            this.value = value;
            this.name = name;
        }

        public Type getType() { return type; }
        public int getValue() { return value; }
        public Component getDisplayName() { return Component.translatable(name); }
    }
}
