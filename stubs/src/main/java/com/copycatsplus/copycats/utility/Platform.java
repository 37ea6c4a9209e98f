// Stand-in for Copycats+'s Platform: runs code only on the side it names.
package com.copycatsplus.copycats.utility;

import java.util.function.Supplier;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLEnvironment;

public final class Platform {
    public enum Environment {
        CLIENT(Dist.CLIENT), SERVER(Dist.DEDICATED_SERVER);

        private final Dist dist;
        Environment(Dist dist) { this.dist = dist; }

        public boolean isCurrent() { return FMLEnvironment.dist == dist; }

        /** The supplier's value on this side, else the fallback; the supplier is not touched elsewhere. */
        public <T> T getIfCurrent(Supplier<T> supplier, T fallback) { return isCurrent() ? supplier.get() : fallback; }
    }

    private Platform() {}
}
