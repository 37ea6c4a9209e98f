// Stand-in for Minecraft's BlockPlaceContext: where a block item would place, replacing the clicked block when it can
// (while that is asked, the clicked position is the one to place at).
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;

public class BlockPlaceContext extends UseOnContext {
    private final BlockPos relativePos;
    protected boolean replaceClicked = true;

    public BlockPlaceContext(UseOnContext context) {
        this(context.getLevel(), context.getPlayer(), context.getHand(), context.getItemInHand(), context.getHitResult());
    }

    public BlockPlaceContext(Level level, Player player, InteractionHand hand, ItemStack stack, BlockHitResult hit) {
        super(level, player, hand, stack, hit);
        relativePos = hit.getBlockPos().relative(hit.getDirection());
        replaceClicked = level.getBlockState(hit.getBlockPos()).canBeReplaced(this);
    }

    @Override public BlockPos getClickedPos() { return replaceClicked ? super.getClickedPos() : relativePos; }
    public boolean canPlace() { return replaceClicked || getLevel().getBlockState(getClickedPos()).canBeReplaced(this); }
    public boolean replacingClickedOnBlock() { return replaceClicked; }

    /** The direction the player looks along most. */
    public Direction getNearestLookingDirection() { return getNearestLookingDirections()[0]; }

    /** All six directions, nearest to the player's look first. */
    public Direction[] getNearestLookingDirections() {
        var look = getPlayer() == null ? new net.minecraft.world.phys.Vec3(0, -1, 0) : getPlayer().getLookAngle();
        Direction[] all = Direction.values().clone();
        java.util.Arrays.sort(all, java.util.Comparator.comparingDouble(d -> -(look.x * d.getStepX() + look.y * d.getStepY() + look.z * d.getStepZ())));
        return all;
    }
}
