// Stand-in for the Fabric loader: finds the mods' client entrypoints and fires the Fabric API events from the game.
package net.fabricmc.loader.impl;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.main.LoaderHooks;

public final class FabricLoaderImpl implements FabricLoader {

    public static final FabricLoaderImpl INSTANCE = new FabricLoaderImpl();

    /** The stand-in server connection carries no packets. */
    private static final PacketSender NO_PACKETS = new PacketSender() {
    };

    private Path configDir;

    private FabricLoaderImpl() {
    }

    @Override
    public Path getConfigDir() {
        if (configDir == null) {
            throw new IllegalStateException("the loader has not been launched");
        }
        return configDir;
    }

    /**
     * Loads every mod on the class path into the created game: hooks the Fabric API events into the game, then
     * builds each {@code entrypoints.client} class of every {@code fabric.mod.json} and calls onInitializeClient.
     * The real loader patches the game instead of hooking it; the caller then fires started().
     */
    public void launch(Minecraft mc) {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        try {
            configDir = Files.createDirectories(mc.gameDirectory.toPath().resolve("config"));
            mc.addLoaderHooks(new LoaderHooks() {
                @Override
                public void clientStarted(Minecraft client) {
                    ClientLifecycleEvents.CLIENT_STARTED.invoker().onClientStarted(client);
                }

                @Override
                public void tickEnd(Minecraft client) {
                    ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
                }

                @Override
                public void joined(Minecraft client) {
                    ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(client.getConnection(), NO_PACKETS, client);
                }

                @Override
                public void left(Minecraft client) {
                    ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(client.getConnection(), client);
                }
            });
            // All entrypoints are collected before any runs, so one mod's setup never sees another half-loaded.
            List<String> clientEntrypoints = new ArrayList<>();
            for (URL metadata : Collections.list(loader.getResources("fabric.mod.json"))) {
                clientEntrypoints.addAll(clientEntrypoints(metadata));
            }
            for (String className : clientEntrypoints) {
                Class<?> entrypoint = Class.forName(className, true, loader);
                ((ClientModInitializer) entrypoint.getDeclaredConstructor().newInstance()).onInitializeClient();
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("could not build a client entrypoint", e);
        }
    }

    private static List<String> clientEntrypoints(URL metadata) throws IOException {
        try (Reader reader = new InputStreamReader(metadata.openStream(), StandardCharsets.UTF_8)) {
            JsonObject entrypoints = JsonParser.parseReader(reader).getAsJsonObject().getAsJsonObject("entrypoints");
            List<String> classNames = new ArrayList<>();
            if (entrypoints != null && entrypoints.has("client")) {
                // Entries must be plain class names; Fabric also accepts objects with an adapter
                // and value, and field or method references.
                for (JsonElement className : entrypoints.getAsJsonArray("client")) {
                    classNames.add(className.getAsString());
                }
            }
            return classNames;
        }
    }
}
