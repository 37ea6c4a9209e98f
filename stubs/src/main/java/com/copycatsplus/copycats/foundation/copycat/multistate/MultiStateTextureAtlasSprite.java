// Stand-in for Copycats+'s MultiStateTextureAtlasSprite: a material's sprite that also names the part of a multi-state
// copycat its quad belongs to.
package com.copycatsplus.copycats.foundation.copycat.multistate;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;

public class MultiStateTextureAtlasSprite extends TextureAtlasSprite {
    private final String property;

    public MultiStateTextureAtlasSprite(TextureAtlasSprite sprite, String property) {
        super(sprite);
        this.property = property;
    }

    public String getProperty() { return property; }
}
