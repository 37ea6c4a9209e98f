/*
 * Lets code read and set the copycat flag that FoxMixin adds to every fox.
 */
package com.brabefen.copyfoxies.mixin_interfaces;

public interface CopyFoxFoxAccessor {
    boolean copyfoxies$isCopycatFox();

    void copyfoxies$setCopycatFox(boolean copycatFox);
}
