// Stand-in for Copycats+'s NeoForge render context: collects the quads of a part's pieces, tagged with the part.
package com.copycatsplus.copycats.foundation.copycat.model.assembly.neoforge;

import com.copycatsplus.copycats.foundation.copycat.model.assembly.CopycatRenderContext;
import com.copycatsplus.copycats.foundation.copycat.multistate.MultiStateTextureAtlasSprite;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;

public class CopycatRenderContextNeoForge extends CopycatRenderContext {
    private final String property;
    private final List<CopycatBakedQuad> quads = new ArrayList<>();

    public CopycatRenderContextNeoForge(List<BakedQuad> source, String property) {
        super(source);
        this.property = property;
    }

    public List<CopycatBakedQuad> quads() { return quads; }

    @Override
    protected void emit(BakedQuad source, int[] vertices, Direction direction, Direction cullFace) {
        quads.add(new CopycatBakedQuad(vertices, source.getTintIndex(), direction, source.getSprite(), source.isShade(), cullFace, property));
    }

    /** A quad of a copycat part: the part it belongs to, and the block face it lies on (null when none), which the copycat model culls it by. */
    public static class CopycatBakedQuad extends BakedQuad {
        public final Direction cullFace;
        public final String property;

        public CopycatBakedQuad(int[] vertices, int tintIndex, Direction direction, TextureAtlasSprite sprite, boolean shade, Direction cullFace, String property) {
            super(vertices, tintIndex, direction, sprite, shade);
            this.cullFace = cullFace;
            this.property = property;
        }

        /** The plain quad the game draws, its sprite naming the part. */
        public BakedQuad toBakedQuad() { return new BakedQuad(vertices, tintIndex, direction, new MultiStateTextureAtlasSprite(sprite, property), isShade()); }
    }
}
