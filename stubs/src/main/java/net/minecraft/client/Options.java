// Stand-in for Minecraft's Options: the client settings read here (hidden GUI) and the key mappings.
package net.minecraft.client;

public class Options {
    public boolean hideGui;
    public KeyMapping[] keyMappings = new KeyMapping[0];
}
