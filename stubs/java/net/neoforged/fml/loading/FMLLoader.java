// Stand-in for the NeoForge loader: finds the mods from META-INF/neoforge.mods.toml, loads them, and posts the game's events.
package net.neoforged.fml.loading;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.main.LoaderHooks;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.EventBus;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.common.NeoForge;

public final class FMLLoader {

    private static final String METADATA = "META-INF/neoforge.mods.toml";
    /**
     * Takes only double-quoted ids on one line; NeoForge's real TOML parser also accepts
     * single-quoted strings.
     */
    private static final Pattern MOD_ID = Pattern.compile("modId\\s*=\\s*\"([^\"]*)\"\\s*(#.*)?");
    /** Class-file descriptors of the annotations the scan looks for, so it loads only the classes that carry them. */
    private static final List<String> ANNOTATIONS = List.of(
            "Lnet/neoforged/fml/common/Mod;", "Lnet/neoforged/fml/common/EventBusSubscriber;");
    /**
     * Always the client side; the real loader uses the side it is running on.
     */
    private static final Dist DIST = Dist.CLIENT;

    /**
     * The mods' key mappings, which the real loader appends to the game's options list (controls screen,
     * options file). The stand-in game has neither; a mapping counts its clicks once it exists.
     */
    private static final List<KeyMapping> MOD_KEY_MAPPINGS = new ArrayList<>();

    private FMLLoader() {
    }

    /**
     * Loads every mod on the class path into the created game: hooks the game's events onto NeoForge.EVENT_BUS,
     * constructs each mod's client classes and registers its subscribers, posts RegisterKeyMappingsEvent and
     * FMLClientSetupEvent on each mod's bus, then runs the work queued with enqueueWork. The real loader patches
     * the game instead of hooking it and posts the setup event from worker threads; the caller then fires started().
     */
    public static void launch(Minecraft mc) {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        try {
            FMLPaths.setup(mc.gameDirectory.toPath());
            mc.addLoaderHooks(new LoaderHooks() {
                @Override
                public void tickStart(Minecraft client) {
                    NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
                }

                @Override
                public void tickEnd(Minecraft client) {
                    NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
                }

                @Override
                public void joined(Minecraft client) {
                    NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn());
                }

                @Override
                public void left(Minecraft client) {
                    NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
                }

                @Override
                public void keyInput(Minecraft client, int key, int scanCode, int action, int modifiers) {
                    NeoForge.EVENT_BUS.post(new InputEvent.Key(key, scanCode, action, modifiers));
                }
            });

            List<IEventBus> modBuses = new ArrayList<>();
            for (URL metadata : Collections.list(loader.getResources(METADATA))) {
                List<Class<?>> annotated = annotatedClassesBeside(metadata, loader);
                for (String modId : modIds(metadata)) {
                    IEventBus modBus = new EventBus();
                    constructMod(modId, annotated, modBus);
                    registerSubscribers(modId, annotated, modBus);
                    modBuses.add(modBus);
                }
            }
            for (IEventBus modBus : modBuses) {
                modBus.post(new RegisterKeyMappingsEvent(MOD_KEY_MAPPINGS));
            }
            List<Runnable> mainThreadWork = new ArrayList<>();
            for (IEventBus modBus : modBuses) {
                modBus.post(new FMLClientSetupEvent(mainThreadWork::add));
            }
            for (Runnable work : mainThreadWork) {
                work.run();
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Builds each @Mod(modId) class meant for this side, giving its constructor's parameters by type. */
    private static void constructMod(String modId, List<Class<?>> annotated, IEventBus modBus) {
        List<Class<?>> modClasses = annotated.stream()
                .filter(c -> c.isAnnotationPresent(Mod.class) && c.getAnnotation(Mod.class).value().equals(modId))
                .toList();
        if (modClasses.isEmpty()) {
            throw new IllegalStateException("no @Mod(\"" + modId + "\") class beside " + METADATA);
        }
        for (Class<?> modClass : modClasses) {
            if (!Arrays.asList(modClass.getAnnotation(Mod.class).dist()).contains(DIST)) {
                continue;
            }
            Constructor<?>[] constructors = modClass.getConstructors();
            if (constructors.length != 1) {
                throw new IllegalStateException(modClass + " must have exactly one public constructor");
            }
            Class<?>[] types = constructors[0].getParameterTypes();
            Object[] args = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                if (types[i] == IEventBus.class) {
                    args[i] = modBus;
                } else if (types[i] == Dist.class) {
                    args[i] = DIST;
                } else {
                    // The real loader can also pass the mod's ModContainer here; this stub rejects
                    // it.
                    throw new IllegalStateException(modClass + " asks for a " + types[i].getName()
                            + ", which the loader does not provide");
                }
            }
            try {
                constructors[0].newInstance(args);
            } catch (InvocationTargetException e) {
                throw new IllegalStateException("mod " + modId + " failed to construct", e.getCause());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("mod " + modId + " could not be constructed", e);
            }
        }
    }

    /**
     * Adds the static listeners of this mod's @EventBusSubscriber classes for this side, each to the bus its
     * event belongs to: mod-bus events (IModBusEvent) to the mod's bus, the rest to NeoForge.EVENT_BUS.
     */
    private static void registerSubscribers(String modId, List<Class<?>> annotated, IEventBus modBus) {
        for (Class<?> subscriber : annotated) {
            EventBusSubscriber annotation = subscriber.getAnnotation(EventBusSubscriber.class);
            if (annotation == null || !(annotation.modid().isEmpty() || annotation.modid().equals(modId))
                    || !Arrays.asList(annotation.value()).contains(DIST)) {
                continue;
            }
            for (Method method : subscriber.getMethods()) {
                if (method.isAnnotationPresent(SubscribeEvent.class) && Modifier.isStatic(method.getModifiers())) {
                    Class<? extends Event> type = EventBus.eventTypeOf(method);
                    IEventBus bus = IModBusEvent.class.isAssignableFrom(type) ? modBus : NeoForge.EVENT_BUS;
                    bus.addListener(type, EventBus.listenerFor(method, null));
                }
            }
        }
    }

    /** The mod ids of the {@code [[mods]]} tables: a minimal reader for this one key, not a TOML parser. */
    private static List<String> modIds(URL metadata) throws IOException {
        List<String> modIds = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(metadata.openStream(), StandardCharsets.UTF_8))) {
            boolean inMods = false;
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                line = line.strip();
                if (line.startsWith("[")) {
                    inMods = line.startsWith("[[mods]]");
                } else if (inMods) {
                    Matcher modId = MOD_ID.matcher(line);
                    if (modId.matches()) {
                        modIds.add(modId.group(1));
                    }
                }
            }
        }
        return modIds;
    }

    /**
     * The classes beside the metadata file (in its directory tree or jar) whose class files name one of the
     * loader's annotations, loaded without initialising them. The real loader reads the annotations from the
     * class files; this one loads the few candidates and asks reflection.
     */
    private static List<Class<?>> annotatedClassesBeside(URL metadata, ClassLoader loader) throws IOException {
        List<String> names;
        try {
            if (metadata.getProtocol().equals("jar")) {
                Path jar = Path.of(((JarURLConnection) metadata.openConnection()).getJarFileURL().toURI());
                try (FileSystem jarFiles = FileSystems.newFileSystem(jar)) {
                    names = classNamesMentioning(jarFiles.getPath("/"));
                }
            } else {
                names = classNamesMentioning(Path.of(metadata.toURI()).getParent().getParent());
            }
        } catch (URISyntaxException e) {
            throw new IOException("bad class path entry: " + metadata, e);
        }
        List<Class<?>> classes = new ArrayList<>();
        for (String name : names) {
            try {
                classes.add(Class.forName(name, false, loader));
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException("class " + name + " beside " + metadata + " does not load", e);
            }
        }
        return classes;
    }

    private static List<String> classNamesMentioning(Path root) throws IOException {
        List<String> names = new ArrayList<>();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : files.filter(f -> f.toString().endsWith(".class")).sorted().toList()) {
                String bytes = new String(Files.readAllBytes(file), StandardCharsets.ISO_8859_1);
                if (ANNOTATIONS.stream().anyMatch(bytes::contains)) {
                    String path = root.relativize(file).toString();
                    names.add(path.substring(0, path.length() - ".class".length())
                            .replace(root.getFileSystem().getSeparator(), "."));
                }
            }
        }
        return names;
    }
}
