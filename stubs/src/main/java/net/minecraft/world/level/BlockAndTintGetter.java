// Stand-in for Minecraft's BlockAndTintGetter: a block view that models read while they build quads.
package net.minecraft.world.level;

public interface BlockAndTintGetter extends BlockGetter {}
