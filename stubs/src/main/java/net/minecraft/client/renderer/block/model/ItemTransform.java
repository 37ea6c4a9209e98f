// Stand-in for Minecraft's ItemTransform: how a model is turned, moved and scaled in one display context.
package net.minecraft.client.renderer.block.model;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.core.Direction;
import net.minecraft.world.phys.Vec3;

/** Rotation in degrees about x, y, z; translation in blocks; scale per axis. */
public record ItemTransform(Vec3 rotation, Vec3 translation, Vec3 scale) {
    public static final ItemTransform NO_TRANSFORM = new ItemTransform(Vec3.ZERO, Vec3.ZERO, new Vec3(1, 1, 1));

    /** Applies the transform to the pose; a left hand mirrors it across x. */
    public void apply(boolean leftHand, PoseStack poseStack) {
        double mirror = leftHand ? -1 : 1;
        poseStack.translate(mirror * translation.x, translation.y, translation.z);
        poseStack.rotate(Direction.Axis.X, rotation.x);
        poseStack.rotate(Direction.Axis.Y, mirror * rotation.y);
        poseStack.rotate(Direction.Axis.Z, mirror * rotation.z);
        poseStack.scale(scale.x, scale.y, scale.z);
    }
}
