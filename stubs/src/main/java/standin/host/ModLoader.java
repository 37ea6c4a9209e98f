// Stand-in host: loads the mods on the class path the way NeoForge does: a bus per mod, the @Mod class
// constructed with it, @EventBusSubscriber classes registered, then registration and the setup events in order.
package standin.host;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Constructor;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import com.copycatsplus.copycats.CCBlocks;
import com.simibubi.create.AllBlocks;
import com.simibubi.create.AllItems;
import com.simibubi.create.CreateClient;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.event.lifecycle.ParallelDispatchEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;

public final class ModLoader {
    /** The buses of the loaded mods: Create's and Copycats+'s entries that this mod uses first, then the mods found on the class path. */
    private static List<IEventBus> modBuses;

    /** Loads every mod once per JVM on the given side, up to and including payload registration (on a client, then key mappings and client setup). */
    public static synchronized void load(Dist dist) {
        if (modBuses != null) {
            if (FMLEnvironment.dist != dist) throw new IllegalStateException("Mods are already loaded as " + FMLEnvironment.dist);
            return;
        }
        FMLEnvironment.dist = dist;
        Blocks.AIR.defaultBlockState();
        AllBlocks.register();
        modBuses = new ArrayList<>();
        for (var registrate : List.of(AllItems.REGISTRATE, CCBlocks.REGISTRATE)) {
            IEventBus bus = newModBus();
            registrate.registerEventListeners(bus);
            modBuses.add(bus);
        }
        if (dist == Dist.CLIENT) CreateClient.onCtorClient(modBuses.getFirst());
        // Each class path root gets one bus, shared by every class found under it, whereas
        // NeoForge gives each mod its own bus.
        for (Path root : modRoots()) {
            IEventBus bus = newModBus();
            modBuses.add(bus);
            for (String name : annotatedClasses(root)) construct(name, bus, dist);
        }
        for (Registry<?> registry : BuiltInRegistries.ALL) post(new RegisterEvent(registry));
        post(new FMLCommonSetupEvent());
        post(new RegisterPayloadHandlersEvent());
        if (dist == Dist.CLIENT) {
            post(new RegisterKeyMappingsEvent(Minecraft.getInstance().options));
            post(new FMLClientSetupEvent());
            ModelManager modelManager = Minecraft.getInstance().getModelManager();
            ModelBakery bakery = new ModelBakery(modelManager.getAtlas(TextureAtlas.LOCATION_BLOCKS));
            modelManager.apply(post(new ModelEvent.ModifyBakingResult(bakery.bakeAll())).getModels(), bakery.model(ModelBakery.MISSING));
        }
    }

    /** Posts an event on every mod bus in load order; a setup event's queued work runs after all listeners. */
    public static <T extends Event & IModBusEvent> T post(T event) {
        for (IEventBus bus : modBuses) bus.post(event);
        if (event instanceof ParallelDispatchEvent parallel) parallel.runQueuedWork();
        return event;
    }

    private static IEventBus newModBus() {
        return BusBuilder.builder().markerType(IModBusEvent.class).build();
    }

    private static void construct(String name, IEventBus modBus, Dist dist) {
        try {
            Class<?> type = Class.forName(name, false, ModLoader.class.getClassLoader());
            EventBusSubscriber subscriber = type.getAnnotation(EventBusSubscriber.class);
            // The annotation's modid is not checked here, unlike NeoForge, which registers a
            // subscriber only with the mod whose id it names (by default, the mod it was found
            // in).
            if (subscriber != null && Arrays.asList(subscriber.value()).contains(dist))
                (subscriber.bus() == EventBusSubscriber.Bus.MOD ? modBus : NeoForge.EVENT_BUS).register(type);
            if (type.isAnnotationPresent(Mod.class)) {
                // Only a constructor taking exactly one IEventBus is accepted here, whereas
                // NeoForge also accepts @Mod constructors that take a ModContainer or a Dist, in
                // any combination, or nothing.
                Constructor<?> constructor = type.getConstructor(IEventBus.class);
                constructor.newInstance(modBus);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Failed to load mod class " + name, e);
        }
    }

    /** The class path roots (folders or jars) that hold a META-INF/neoforge.mods.toml. */
    private static List<Path> modRoots() {
        List<Path> roots = new ArrayList<>();
        try {
            var urls = ModLoader.class.getClassLoader().getResources("META-INF/neoforge.mods.toml");
            while (urls.hasMoreElements()) {
                URL url = urls.nextElement();
                if (url.getProtocol().equals("jar")) {
                    String jar = url.getPath().substring("file:".length(), url.getPath().indexOf("!/"));
                    FileSystem fs = FileSystems.newFileSystem(Path.of(jar), Map.of());
                    roots.add(fs.getPath("/"));
                } else roots.add(Path.of(url.toURI()).getParent().getParent());
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        return roots;
    }

    /** Classes under the root that carry @Mod or @EventBusSubscriber, read without loading them. */
    private static List<String> annotatedClasses(Path root) {
        List<String> names = new ArrayList<>();
        String mod = "L" + Mod.class.getName().replace('.', '/') + ";";
        String subscriber = "L" + EventBusSubscriber.class.getName().replace('.', '/') + ";";
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : files.filter(p -> p.toString().endsWith(".class")).sorted().toList()) {
                try (InputStream in = Files.newInputStream(file)) {
                    ClassReader reader = new ClassReader(in);
                    boolean[] found = {false};
                    reader.accept(new ClassVisitor(Opcodes.ASM9) {
                        @Override public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                            if (descriptor.equals(mod) || descriptor.equals(subscriber)) found[0] = true;
                            return null;
                        }
                    }, ClassReader.SKIP_CODE);
                    if (found[0]) names.add(reader.getClassName().replace('/', '.'));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return names;
    }

    private ModLoader() {}
}
