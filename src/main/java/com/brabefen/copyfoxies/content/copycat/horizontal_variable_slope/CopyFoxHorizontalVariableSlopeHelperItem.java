/*
 * Helper item for the plain variable slope block, with its own fixed key string and false as the
 * flag handed to the shared base item.
 */
package com.brabefen.copyfoxies.content.copycat.horizontal_variable_slope;

import com.brabefen.copyfoxies.content.copycat.horizontal_variable_slope_helper.CopyFoxHorizontalVariableSlopeHelperBaseItem;

import net.minecraft.world.item.Item;
import org.jetbrains.annotations.NotNull;

public class CopyFoxHorizontalVariableSlopeHelperItem extends CopyFoxHorizontalVariableSlopeHelperBaseItem {
    public CopyFoxHorizontalVariableSlopeHelperItem(CopyFoxHorizontalVariableSlopeBlock block, Item.Properties properties) {
        // The centered helper passes true here, which is the only constructor difference between
        // the two helpers.
        super(block, properties, false);
    }

    @Override
    public @NotNull String m_5524_() {
        return "item.copyfoxies.copyfox_horizontal_variable_slope_helper";
    }
}
