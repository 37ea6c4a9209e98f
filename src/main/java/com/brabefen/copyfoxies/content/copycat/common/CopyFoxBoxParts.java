/*
 * Declares a source of axis-aligned boxes for one block state and property name. Bounds16 supplies
 * coordinates in 0 to 16 units and converts them to block-space AABBs.
 */
package com.brabefen.copyfoxies.content.copycat.common;

import java.util.List;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

public interface CopyFoxBoxParts {
    List<AABB> boxesFor(BlockState state, String propertyName);

    /**
     * Bounds in sixteenths of a block, where 16 is the full block edge.
     */
    interface Bounds16 {
        double minX();
        double minY();
        double minZ();
        double maxX();
        double maxY();
        double maxZ();

        double sizeX();
        double sizeY();
        double sizeZ();

        /**
         * Divides each bound by 16 to get block coordinates. Example: a span of 8..16 becomes
         * 0.5..1.0.
         */
        default AABB blockBounds() {
            return new AABB(
                    minX() / 16.0,
                    minY() / 16.0,
                    minZ() / 16.0,
                    maxX() / 16.0,
                    maxY() / 16.0,
                    maxZ() / 16.0
            );
        }
    }
}
