// Stand-in for Copycats+'s IMultiStateCopycatBlockEntity.
package com.copycatsplus.copycats.foundation.copycat.multistate;

/**
 * Gives a store of part materials and a way to announce that it changed.
 */
public interface IMultiStateCopycatBlockEntity {
    MaterialItemStorage getMaterialItemStorage();
    void notifyUpdate();
}
