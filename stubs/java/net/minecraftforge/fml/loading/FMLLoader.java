// Stand-in for the Forge loader: finds the mods from META-INF/mods.toml, loads them, and posts the game's events.
package net.minecraftforge.fml.loading;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.main.LoaderHooks;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLModContainer;

public final class FMLLoader {

    private static final String METADATA = "META-INF/mods.toml";
    private static final Pattern MOD_ID = Pattern.compile("modId\\s*=\\s*\"([^\"]*)\"\\s*(#.*)?");
    /** Class-file descriptors of the annotations the scan looks for, so it loads only the classes that carry them. */
    private static final List<String> ANNOTATIONS = List.of(
            "Lnet/minecraftforge/fml/common/Mod;", "Lnet/minecraftforge/fml/common/Mod$EventBusSubscriber;");

    /**
     * The mods' key mappings, which the real loader appends to the game's options list (controls screen,
     * options file). The stand-in game has neither; a mapping counts its clicks once it exists.
     */
    private static final List<KeyMapping> MOD_KEY_MAPPINGS = new ArrayList<>();

    private FMLLoader() {
    }

    /**
     * Loads every mod on the class path into the created game: hooks the game's events onto
     * MinecraftForge.EVENT_BUS, constructs each mod, posts RegisterKeyMappingsEvent and FMLClientSetupEvent on
     * each mod's bus, then runs the work queued with enqueueWork. The real loader patches the game instead of
     * hooking it and posts the setup event from worker threads; the caller then fires started().
     */
    public static void launch(Minecraft mc) {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        try {
            FMLPaths.setup(mc.gameDirectory.toPath());
            mc.addLoaderHooks(new LoaderHooks() {
                @Override
                public void tickStart(Minecraft client) {
                    MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
                }

                @Override
                public void tickEnd(Minecraft client) {
                    MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
                }

                @Override
                public void joined(Minecraft client) {
                    MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn());
                }

                @Override
                public void left(Minecraft client) {
                    MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
                }

                @Override
                public void keyInput(Minecraft client, int key, int scanCode, int action, int modifiers) {
                    MinecraftForge.EVENT_BUS.post(new InputEvent.Key(key, scanCode, action, modifiers));
                }
            });

            List<FMLModContainer> mods = new ArrayList<>();
            for (URL metadata : Collections.list(loader.getResources(METADATA))) {
                List<Class<?>> annotated = annotatedClassesBeside(metadata, loader);
                for (String modId : modIds(metadata)) {
                    mods.add(new FMLModContainer(modId, modClass(modId, annotated), annotated.stream()
                            .filter(c -> c.isAnnotationPresent(Mod.EventBusSubscriber.class)).toList()));
                }
            }
            // Mods are constructed in class path order. Forge sorts them by their declared
            // dependencies first.
            for (FMLModContainer mod : mods) {
                // The first mod that fails stops the launch here. Forge gathers the loading errors
                // of all mods and shows them on an error screen.
                mod.constructMod();
            }
            for (FMLModContainer mod : mods) {
                mod.getEventBus().post(new RegisterKeyMappingsEvent(MOD_KEY_MAPPINGS));
            }
            List<Runnable> mainThreadWork = new ArrayList<>();
            for (FMLModContainer mod : mods) {
                mod.getEventBus().post(new FMLClientSetupEvent(mainThreadWork::add));
            }
            for (Runnable work : mainThreadWork) {
                work.run();
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static Class<?> modClass(String modId, List<Class<?>> annotated) {
        List<Class<?>> found = annotated.stream()
                .filter(c -> c.isAnnotationPresent(Mod.class) && c.getAnnotation(Mod.class).value().equals(modId))
                .toList();
        if (found.size() != 1) {
            throw new IllegalStateException("expected one @Mod(\"" + modId + "\") class beside " + METADATA
                    + ", found " + found);
        }
        return found.get(0);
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
                        // Any text between the quotes is taken, even an empty one. Forge rejects a
                        // mod id that does not match ^[a-z][a-z0-9_]{1,63}$.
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
