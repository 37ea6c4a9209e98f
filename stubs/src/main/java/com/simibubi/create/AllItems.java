// Stand-in for Create's AllItems: the wrench, registered under create: and tagged as a wrench.
package com.simibubi.create;

import com.simibubi.create.content.equipment.wrench.WrenchItem;
import com.simibubi.create.foundation.data.CreateRegistrate;
import com.tterrag.registrate.util.entry.ItemProviderEntry;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.common.Tags;

public final class AllItems {
    /**
     * Create takes this registrate from its main mod class; this stub builds its own here.
     */
    public static final CreateRegistrate REGISTRATE = CreateRegistrate.create("create");

    public static final ItemProviderEntry<Item, WrenchItem> WRENCH = new ItemProviderEntry<>(REGISTRATE.declare(Registries.ITEM, "wrench",
            () -> new WrenchItem(new Item.Properties().stacksTo(1)), java.util.List.of(Tags.Items.TOOLS_WRENCH::bind)));

    private AllItems() {}
}
