// Stand-in for Minecraft's Inventory: the main slots, the selected hotbar slot and the off hand.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.ItemStack;

public class Inventory {
    public final List<ItemStack> items = new ArrayList<>(java.util.Collections.nCopies(36, ItemStack.EMPTY));
    public int selected;

    public ItemStack getSelected() { return items.get(selected); }
    public int getContainerSize() { return items.size(); }
    public ItemStack getItem(int slot) { return items.get(slot); }
    public void setItem(int slot, ItemStack stack) { items.set(slot, stack); }

    /** Merges into matching stacks, then fills empty slots; false if some is left over. */
    public boolean add(ItemStack stack) {
        for (ItemStack slot : items) {
            if (stack.isEmpty()) return true;
            if (!slot.isEmpty() && ItemStack.isSameItemSameComponents(slot, stack)) {
                int moved = Math.min(stack.getCount(), slot.getMaxStackSize() - slot.getCount());
                slot.grow(moved); stack.shrink(moved);
            }
        }
        for (int i = 0; i < items.size() && !stack.isEmpty(); i++) {
            if (items.get(i).isEmpty()) { items.set(i, stack.copy()); stack.setCount(0); }
        }
        return stack.isEmpty();
    }

    /** Counts an item over all slots. */
    public int countItem(net.minecraft.world.item.Item item) {
        int n = 0;
        for (ItemStack s : items) if (s.is(item)) n += s.getCount();
        return n;
    }
}
