// Stand-in host: Java agent that applies the mods' mixin configs with sponge-mixin, as NeoForge's loader does.
package standin.host.mixin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.service.MixinService;

public final class MixinAgent {
    private static final Pattern CONFIG = Pattern.compile("^config\\s*=\\s*\"([^\"]+)\"");
    // The host's own plumbing: never a mixin target, and loaded while mixin itself works.
    private static final String[] SKIPPED = {"java/", "javax/", "jdk/", "sun/", "com/sun/",
            "org/spongepowered/", "org/objectweb/asm/", "com/google/", "standin/host/mixin/"};

    private MixinAgent() {}

    public static void premain(String args, Instrumentation inst) throws IOException {
        MixinBootstrap.init();
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        for (String config : findConfigs()) {
            Mixins.addConfiguration(config);
        }
        MixinHostService service = (MixinHostService) MixinService.getService();
        service.gotoPhase(MixinEnvironment.Phase.DEFAULT);
        IMixinTransformer transformer = service.createTransformer();
        inst.addTransformer(new ClassFileTransformer() {
            @Override
            public byte[] transform(ClassLoader loader, String className, Class<?> redefined,
                                    ProtectionDomain domain, byte[] bytes) {
                if (className == null || loader == null || redefined != null || skipped(className)) return null;
                try {
                    return transformer.transformClassBytes(className.replace('/', '.'), className.replace('/', '.'), bytes);
                } catch (Throwable t) {
                    // The JVM ignores whatever a ClassFileTransformer throws and would load the class untouched;
                    // so print it and hand back a truncated class file, which makes the class fail to load (ClassFormatError).
                    System.err.println("[mixin] applying mixins to " + className + " failed:");
                    t.printStackTrace();
                    return new byte[] {(byte) 0xCA, (byte) 0xFE, (byte) 0xBA, (byte) 0xBE};
                }
            }
        });
    }

    private static boolean skipped(String className) {
        for (String prefix : SKIPPED) if (className.startsWith(prefix)) return true;
        return false;
    }

    // Every config = "..." in a [[mixins]] table of every META-INF/neoforge.mods.toml on the class path.
    static List<String> findConfigs() throws IOException {
        List<String> configs = new ArrayList<>();
        Enumeration<URL> tomls = ClassLoader.getSystemResources("META-INF/neoforge.mods.toml");
        while (tomls.hasMoreElements()) {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(tomls.nextElement().openStream(), StandardCharsets.UTF_8))) {
                boolean inMixins = false;
                for (String line; (line = in.readLine()) != null; ) {
                    line = line.trim();
                    if (line.startsWith("[")) {
                        inMixins = line.replace(" ", "").equals("[[mixins]]");
                    } else if (inMixins) {
                        Matcher m = CONFIG.matcher(line);
                        if (m.find()) configs.add(m.group(1));
                    }
                }
            }
        }
        return configs;
    }
}
