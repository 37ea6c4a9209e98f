// Stand-in for NeoForge's ChunkRenderTypeSet: the render types a block model draws in.
package net.neoforged.neoforge.client;

import java.util.Collection;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.client.renderer.RenderType;

public final class ChunkRenderTypeSet {
    private final List<RenderType> types;

    private ChunkRenderTypeSet(Stream<RenderType> types) { this.types = types.distinct().toList(); }

    public static ChunkRenderTypeSet of(RenderType... types) { return new ChunkRenderTypeSet(Stream.of(types)); }

    /** Every type any of the sets holds, each once. */
    public static ChunkRenderTypeSet union(Collection<ChunkRenderTypeSet> sets) { return new ChunkRenderTypeSet(sets.stream().flatMap(set -> set.types.stream())); }

    public boolean contains(RenderType type) { return types.contains(type); }

    public List<RenderType> asList() { return types; }
}
