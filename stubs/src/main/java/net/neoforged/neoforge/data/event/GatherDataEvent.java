// Stand-in for NeoForge's GatherDataEvent: posted on the mod bus in a data run, for mods to add providers.
package net.neoforged.neoforge.data.event;

import net.minecraft.data.DataGenerator;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class GatherDataEvent extends Event implements IModBusEvent {
    private final DataGenerator generator;
    private final boolean server;

    public GatherDataEvent(DataGenerator generator, boolean server, boolean client) {
        this.generator = generator;
        this.server = server;
    }

    public DataGenerator getGenerator() { return generator; }
    public boolean includeServer() { return server; }
}
