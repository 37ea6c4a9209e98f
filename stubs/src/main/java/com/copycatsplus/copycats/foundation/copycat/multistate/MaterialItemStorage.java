// Stand-in for Copycats+'s MaterialItemStorage: one material (and the item it consumed) per part key.
package com.copycatsplus.copycats.foundation.copycat.multistate;

import com.simibubi.create.AllBlocks;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.UnaryOperator;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

/**
 * Holds one MaterialItem per part key, kept in insertion order, with every key starting empty.
 * serialize writes only parts that have a material: the block id, each property's name and value,
 * the consumed item and its count, and enableCT. deserialize first empties every part and then
 * rebuilds each saved entry, keeping the block's default value for any property name or value the
 * block does not know. remapStorage resets all old keys to empty before it moves each material to
 * its new key.
 */
public class MaterialItemStorage {
    private Map<String, MaterialItem> storage = new LinkedHashMap<>();

    public MaterialItemStorage(Set<String> keys) {
        for (String key : keys) storage.put(key, MaterialItem.EMPTY);
    }

    public Set<String> getAllProperties() { return storage.keySet(); }
    public MaterialItem getMaterialItem(String key) { return storage.get(key); }
    public boolean hasCustomMaterial(String key) { MaterialItem item = storage.get(key); return item != null && item.material != null; }
    public void setMaterialItem(String key, MaterialItem item) { storage.put(key, item); }

    /** Moves every part's material to the key the function gives; keys nothing moves to are left empty. */
    public void remapStorage(UnaryOperator<String> remap) {
        Map<String, MaterialItem> remapped = new LinkedHashMap<>();
        for (String key : storage.keySet()) remapped.put(key, MaterialItem.EMPTY);
        storage.forEach((key, item) -> { if (item.material != null) remapped.put(remap.apply(key), item); });
        storage = remapped;
    }

    public CompoundTag serialize() {
        CompoundTag tag = new CompoundTag();
        storage.forEach((key, item) -> {
            if (item.material == null) return;
            CompoundTag entry = new CompoundTag();
            entry.putString("block", BuiltInRegistries.BLOCK.getKey(item.material().getBlock()).toString());
            CompoundTag props = new CompoundTag();
            item.material().getValues().forEach((p, v) -> props.putString(p.getName(), name(p, v)));
            entry.put("properties", props);
            entry.putString("item", BuiltInRegistries.ITEM.getKey(item.consumedItem().getItem()).toString());
            entry.putInt("count", item.consumedItem().getCount());
            entry.putBoolean("enableCT", item.enableCT());
            tag.put(key, entry);
        });
        return tag;
    }

    public void deserialize(CompoundTag tag) {
        storage.replaceAll((k, v) -> MaterialItem.EMPTY);
        for (String key : tag.getAllKeys()) {
            CompoundTag entry = tag.getCompound(key);
            Block block = BuiltInRegistries.BLOCK.get(ResourceLocation.parse(entry.getString("block")));
            if (block == null) continue;
            BlockState state = block.defaultBlockState();
            CompoundTag props = entry.getCompound("properties");
            for (String name : props.getAllKeys()) state = withValue(state, block.getStateDefinition().getProperty(name), props.getString(name));
            ItemStack consumed = new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(entry.getString("item"))), entry.getInt("count"));
            storage.put(key, new MaterialItem(state, consumed, entry.getBoolean("enableCT")));
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static String name(Property p, Comparable v) { return p.getName(v); }

    private static <T extends Comparable<T>> BlockState withValue(BlockState state, Property<T> property, String value) {
        return property == null ? state : property.getValue(value).map(v -> state.setValue(property, v)).orElse(state);
    }

    /** A part's material, the item that was used up for it, and whether connected textures are on. */
    public record MaterialItem(BlockState material, ItemStack consumedItem, boolean enableCT) {
        public static final MaterialItem EMPTY = new MaterialItem(null, ItemStack.EMPTY, true);

        /** An empty part's material is the copycat base. */
        @Override public BlockState material() { return material != null ? material : AllBlocks.COPYCAT_BASE.getDefaultState(); }
    }
}
