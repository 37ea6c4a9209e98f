// Stand-in host: the start command. `client` loads the mods as a client and prints what they registered;
// `data <folder>` loads them for a data run and writes the generated files into the folder.
package standin.host;

import java.nio.file.Path;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.data.DataGenerator;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.neoforge.data.event.GatherDataEvent;

public final class Host {
    public static void main(String[] given) {
        String[] args = java.util.Arrays.stream(given).filter(a -> !a.isEmpty()).toArray(String[]::new);
        if (args.length == 2 && args[0].equals("data")) {
            runData(Path.of(args[1]));
            System.out.println("Data written to " + Path.of(args[1]).toAbsolutePath());
        } else if (args.length == 1 && args[0].equals("client")) {
            ModLoader.load(Dist.CLIENT);
            printRegistered(System.out);
        } else {
            System.err.println("usage: Host client | Host data <output folder>");
            System.exit(2);
        }
    }

    /** A data run: the mods are loaded, GatherDataEvent is posted, then every provider that was added runs. */
    public static DataGenerator runData(Path output) {
        ModLoader.load(Dist.CLIENT);
        DataGenerator generator = new DataGenerator(output);
        ModLoader.post(new GatherDataEvent(generator, true, true));
        generator.run();
        return generator;
    }

    /** Lists every entry the mods (not the game) registered, and each creative tab's title, icon and items. */
    public static void printRegistered(java.io.PrintStream out) {
        for (Registry<?> registry : BuiltInRegistries.ALL) {
            for (ResourceLocation id : registry.keySet()) {
                if (id.getNamespace().equals("minecraft")) continue;
                Object value = registry.get(id);
                String detail = value instanceof Block block ? " (" + block.getStateDefinition().getPossibleStates().size() + " states)"
                        : " (" + value.getClass().getSimpleName() + ")";
                out.println(registry.key().location().getPath() + " " + id + detail);
            }
        }
        for (ResourceLocation id : BuiltInRegistries.CREATIVE_MODE_TAB.keySet()) {
            CreativeModeTab tab = BuiltInRegistries.CREATIVE_MODE_TAB.get(id);
            tab.buildContents(new CreativeModeTab.ItemDisplayParameters(false));
            out.println("creative tab " + id + " \"" + tab.getDisplayName().getString() + "\" icon " + tab.getIconItem().getItem());
            for (ItemStack stack : tab.getDisplayItems()) out.println("  " + stack.getItem());
        }
    }

    private Host() {}
}
