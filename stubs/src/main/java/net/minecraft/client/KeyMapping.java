// Stand-in for Minecraft's KeyMapping: a named binding of a key, shown in a category of the controls.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.network.chat.Component;

public class KeyMapping {
    private final String name;
    private final InputConstants.Key key;

    public KeyMapping(String name, InputConstants.Type type, int keyCode, String category) {
        this.name = name;
        this.key = type.getOrCreate(keyCode);
    }

    public String getName() { return name; }
    public InputConstants.Key getKey() { return key; }
    public boolean isUnbound() { return key == InputConstants.UNKNOWN; }
    public Component getTranslatedKeyMessage() { return key.getDisplayName(); }
}
