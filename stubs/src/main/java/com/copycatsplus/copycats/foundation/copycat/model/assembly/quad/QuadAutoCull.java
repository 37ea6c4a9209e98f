// Stand-in for Copycats+'s QuadAutoCull: drops a piece's faces that lie inside the given box's outline.
package com.copycatsplus.copycats.foundation.copycat.model.assembly.quad;

import net.minecraft.world.phys.AABB;

public record QuadAutoCull(AABB bounds) implements QuadTransform {}
