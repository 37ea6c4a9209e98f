/*
 * Item for the centered variable slope block; it hands the block and properties to the shared
 * variable-slope helper base with the flag set to true, and returns a fixed translation key.
 */
package com.brabefen.copyfoxies.content.copycat.centered_variable_slope;

import com.brabefen.copyfoxies.content.copycat.variable_slope_helper.CopyFoxVariableSlopeHelperBaseItem;

import net.minecraft.world.item.Item;

public class CopyFoxCenteredVariableSlopeHelperItem extends CopyFoxVariableSlopeHelperBaseItem {
    public CopyFoxCenteredVariableSlopeHelperItem(CopyFoxCenteredVariableSlopeBlock block, Item.Properties properties) {
        super(block, properties, true);
    }

    @Override
    public String getDescriptionId() {
        // The key is hardcoded rather than derived from the item's registry name.
        return "item.copyfoxies.copyfox_centered_variable_slope_helper";
    }
}
