// Stand-in for Copycats+'s QuadTransform: a change made to each quad of a piece.
package com.copycatsplus.copycats.foundation.copycat.model.assembly.quad;

public interface QuadTransform {}
