// Stand-in for Minecraft's BlockModelShaper: the model location of a block state, its id with its property values
// ("name=value" sorted by name, joined by commas).
package net.minecraft.client.renderer.block;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public class BlockModelShaper {
    public static ModelResourceLocation stateToModelLocation(BlockState state) {
        List<Property<?>> properties = new ArrayList<>(state.getProperties());
        properties.sort(Comparator.comparing(Property::getName));
        StringBuilder variant = new StringBuilder();
        for (Property<?> property : properties) {
            if (!variant.isEmpty()) variant.append(',');
            variant.append(property.getName()).append('=').append(valueName(property, state.getValue(property)));
        }
        return new ModelResourceLocation(BuiltInRegistries.BLOCK.getKey(state.getBlock()), variant.toString());
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static String valueName(Property property, Comparable value) { return property.getName(value); }
}
