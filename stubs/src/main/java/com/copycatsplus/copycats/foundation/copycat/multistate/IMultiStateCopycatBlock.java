// Stand-in for Copycats+'s IMultiStateCopycatBlock: a copycat split into parts, each keyed by a property name.
package com.copycatsplus.copycats.foundation.copycat.multistate;

import com.simibubi.create.content.contraptions.StructureTransform;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Vec3i;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

public interface IMultiStateCopycatBlock {
    Set<String> storageProperties();
    String defaultProperty();
    Vec3i vectorScale(BlockState state);
    boolean partExists(BlockState state, String property);
    String getPropertyFromInteraction(BlockState state, BlockGetter level, Vec3i hitLocation, BlockPos blockPos, Direction facing, Vec3 unscaledHit);
    Vec3i getVectorFromProperty(BlockState state, String property);
    int getColorIndex(String property);
    VoxelShape getPartialFaceShape(BlockGetter level, BlockState state, String property, Direction face);
    boolean supportsExternalFaceHiding(BlockState state);
    boolean hidesNeighborFace(BlockGetter level, BlockPos pos, BlockState state, BlockState neighbourState, Direction dir);
    void transformStorage(BlockState state, IMultiStateCopycatBlockEntity be, StructureTransform transform);

    /**
     * The part a hit on the block selects: the hit is nudged a little along the face (into the block when
     * the solid block is targeted, out of it otherwise), made block-local, scaled by vectorScale and floored.
     */
    default String getPropertyFromInteraction(BlockState state, BlockGetter level, BlockPos pos, Vec3 hit, Direction face, boolean targetingSolid) {
        double nudge = targetingSolid ? -0.05 : 0.05;
        Vec3 local = hit.add(face.getStepX() * nudge, face.getStepY() * nudge, face.getStepZ() * nudge).subtract(pos.getX(), pos.getY(), pos.getZ());
        Vec3i scale = vectorScale(state);
        Vec3i scaled = new Vec3i((int) Math.floor(local.x * scale.getX()), (int) Math.floor(local.y * scale.getY()), (int) Math.floor(local.z * scale.getZ()));
        return getPropertyFromInteraction(state, level, scaled, pos, face, local);
    }
}
