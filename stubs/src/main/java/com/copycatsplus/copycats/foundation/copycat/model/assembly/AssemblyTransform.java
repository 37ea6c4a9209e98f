// Stand-in for Copycats+'s AssemblyTransform: how a piece's quads are turned before they are placed.
package com.copycatsplus.copycats.foundation.copycat.model.assembly;

import net.minecraft.world.phys.Vec3;

@FunctionalInterface
public interface AssemblyTransform {
    AssemblyTransform IDENTITY = v -> v;

    /** Maps a point in sixteenths of a block. */
    Vec3 apply(Vec3 point);
}
