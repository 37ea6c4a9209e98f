// Stand-in for Minecraft's DataGenerator: collects providers and runs those that are included.
package net.minecraft.data;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

public class DataGenerator {
    private final PackOutput packOutput;
    private final List<DataProvider> providers = new ArrayList<>();

    public DataGenerator(Path output) { packOutput = new PackOutput(output); }

    public PackOutput getPackOutput() { return packOutput; }

    public <T extends DataProvider> T addProvider(boolean run, T provider) {
        if (run) providers.add(provider);
        return provider;
    }

    public void run() {
        for (DataProvider provider : providers) {
            // NO_CACHE writes every file on each run; the game's generator writes through a hash
            // cache that skips files whose bytes are unchanged.
            CompletableFuture<?> done = provider.run(CachedOutput.NO_CACHE);
            done.join();
        }
    }
}
