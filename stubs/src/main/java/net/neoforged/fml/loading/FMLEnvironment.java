// Stand-in for NeoForge's FMLEnvironment: the side this JVM runs as, set by the loader (the stand-in host).
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public final class FMLEnvironment {
    public static Dist dist = Dist.DEDICATED_SERVER;

    private FMLEnvironment() {}
}
