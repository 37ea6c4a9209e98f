/*
 * Registers one creative mode tab under the copyfoxies namespace and fills it from a fixed list of
 * block entries. The deferred register builds the tab lazily once it is attached to the mod event
 * bus. The tab's key can be read before that, which lets Registrate take it as its default tab
 * while the mod is still constructing.
 */
package com.brabefen.copyfoxies;

import com.tterrag.registrate.util.entry.ItemProviderEntry;

import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.CreativeModeTab;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

import org.jetbrains.annotations.NotNull;

public class CopyFoxCreativeTabs {
    private static final DeferredRegister<CreativeModeTab> TAB_REGISTER =
        DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "copyfoxies");

    /**
     * The generator walks this list in order, so the order here is the order the items appear in
     * the tab.
     */
    public static final List<ItemProviderEntry<?, ?>> MAIN = List.of(
        CopyFoxBlocks.COPYFOX_DUAL_HALF_LAYER,
        CopyFoxBlocks.COPYFOX_DUAL_HALF_COLUMN,
        CopyFoxBlocks.COPYFOX_CENTERED_HALF_PANEL,
        CopyFoxBlocks.COPYFOX_QUARTER_PANEL,
        CopyFoxBlocks.COPYFOX_VARIABLE_SLOPE,
        CopyFoxBlocks.COPYFOX_EDGE_CUT_PRISM,
        CopyFoxBlocks.COPYFOX_CENTERED_VARIABLE_SLOPE,
        CopyFoxBlocks.COPYFOX_EDGE_CUT_CENTERED_PRISM,
        CopyFoxBlocks.COPYFOX_THREE_BAND_PANEL,
        CopyFoxBlocks.COPYFOX_CENTER_VARIABLE_CUBE,
        CopyFoxBlocks.COPYFOX_CORNER_VARIABLE_CUBE
    );

    /**
     * The supplier only runs when the deferred register fires during registry events, so the
     * builder and the icon stack are not created when the class loads.
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> MAIN_TAB = TAB_REGISTER.register(
        "main",
        () -> CreativeModeTab.builder()
            .title(Component.translatable("itemGroup.copyfoxies.main"))
            .icon(CopyFoxBlocks.COPYFOX_DUAL_HALF_LAYER::asStack)
            .displayItems(
                new DisplayItemsGenerator(
                    MAIN
                )
            )
            .build()
    );

    /**
     * Passes the holder's key rather than the tab itself, because the key exists before the tab
     * has been built.
     */
    public static void setCreativeTab() {
        CopyFoxies.getRegistrate().defaultCreativeTab(getMainTabKey());
    }

    /**
     * Must be called while the mod event bus is still accepting listeners, or the tab never gets
     * registered.
     */
    public static void register(IEventBus modEventBus) {
        TAB_REGISTER.register(modEventBus);
    }

    /**
     * Only valid after the creative tab registry has been filled; before that the holder is
     * unbound and get() fails.
     */
    public static CreativeModeTab getMainTab() {
        return MAIN_TAB.get();
    }

    public static ResourceKey<CreativeModeTab> getMainTabKey() {
        return MAIN_TAB.getKey();
    }

    /**
     * Ignores the display parameters, so the tab shows the same items for every feature flag and
     * permission setting.
     */
    public record DisplayItemsGenerator(List<ItemProviderEntry<?, ?>> items)
        implements CreativeModeTab.DisplayItemsGenerator {

        public void accept(@NotNull CreativeModeTab.ItemDisplayParameters params, @NotNull CreativeModeTab.Output output) {
            for (ItemProviderEntry<?, ?> item : items) {
                output.accept(item);
            }
        }
    }
}
