// Stand-in for Minecraft's Mirror: LEFT_RIGHT flips north/south, FRONT_BACK flips east/west.
package net.minecraft.world.level.block;

public enum Mirror {
    NONE, LEFT_RIGHT, FRONT_BACK;
}
