package mnm.mods.tabbychat.extra;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import mnm.mods.tabbychat.ChatChannel;
import mnm.mods.tabbychat.TabbyChat;
import mnm.mods.tabbychat.api.Channel;
import mnm.mods.tabbychat.extra.filters.UserFilter;
import mnm.mods.tabbychat.settings.ServerSettings;

/**
 * Writes one {@code .json} file per channel into the {@code chat/} directory
 * next to the per-server settings file. The default channel is written to the
 * reserved file {@code __default.json}.
 */
public final class ChannelSidecarWriter {

    private ChannelSidecarWriter() {}

    /**
     * Millisecond timestamp of the end of the most recent self-initiated write.
     * Events within {@code ECHO_SUPPRESS_WINDOW_MS} of it are treated as our own.
     */
    private static volatile long lastSelfWriteEndedAt  = 0L;
    /**
     * The window is measured from the end of the whole writeAll pass, so a watcher event queued
     * during a long write and taken by the watcher up to 500 ms later is still treated as an echo.
     */
    private static final long    ECHO_SUPPRESS_WINDOW_MS = 500L;

    /** True only while writeAll() is in progress — set before the first file write. */
    private static volatile boolean writing = false;

    /**
     * Returns true if a filesystem event happening right now is likely caused
     * by our own write (not an external edit).
     */
    public static boolean isSelfWriteEcho() {
        // While a write is in progress every event counts as an echo, however long the pass takes.
        if (writing) return true;
        return System.currentTimeMillis() - lastSelfWriteEndedAt < ECHO_SUPPRESS_WINDOW_MS;
    }

    /**
     * The set of filenames written by the most recent {@link #writeAll()}.
     * Files that were in this set but are no longer written belong to removed
     * channels and are deleted.
     */
    private static volatile Set<String> lastKept = Collections.emptySet();

    public static void writeAll() {
        TabbyChat tc = TabbyChat.getInstance();
        if (tc == null) return;
        ServerSettings ss = tc.serverSettings;
        if (ss == null || ss.getFile() == null) return;

        // chat/ folder is a sibling of the server config file
        File serverDir   = ss.getFile().getParentFile();
        File channelsDir = new File(serverDir, "chat");
        if (!channelsDir.isDirectory() && !channelsDir.mkdirs()) {
            TabbyChat.getLogger().warn("Could not create chat/ sidecar dir: {}", channelsDir);
            return;
        }

        Set<String> kept = new HashSet<>(); // files we write this scan
        // Set before any file is written or deleted, so events for those files are already
        // suppressed.
        writing = true; // set before first write so isSelfWriteEcho() returns true
        try {
            // Read filter list (serverSettings may not yet be loaded)
            List<UserFilter> filters =
                    tc.serverSettings != null
                            ? tc.serverSettings.filters.get() : Collections.emptyList();

            // Write files for every channel we know about
            if (tc.getChat() != null) {
                for (Channel ch : tc.getChat().getChannels()) {
                    String fname = filenameFor(ch);
                    kept.add(fname);
                    writeOne(new File(channelsDir, fname), ch, filters);
                }
            }

            // Handle files not written this scan: files we wrote last scan belong
            // to removed channels and are deleted. Other files are kept if they
            // look like a channel file (the folder watcher picks them up) and
            // deleted otherwise.
            File[] existing = channelsDir.listFiles();
            if (existing != null) {
                for (File f : existing) {
                    // Only .json files that were not written in this pass are considered. Files
                    // written in this pass are never deleted here, even if their content looks
                    // invalid.
                    if (f.isFile() && f.getName().endsWith(".json") && !kept.contains(f.getName())) {
                        // If a name is in lastKept, this writer produced it in the previous pass.
                        // Its absence now means the channel was removed, so the file is deleted
                        // without being read.
                        if (lastKept.contains(f.getName())) {
                            // Channel was ours, now gone from tab bar → explicit removal.
                            TabbyChat.getLogger().debug(
                                    "ChannelSidecarWriter: removing sidecar for removed channel '{}'",
                                    f.getName());
                            f.delete();
                        } else {
                            // Unknown file — check if it looks like a valid channel file
                            // before touching it.
                            boolean looksValid = false;
                            try {
                                // Any read or parse failure leaves looksValid false, so an
                                // unreadable or malformed file is deleted.
                                String json = Files.readString(f.toPath(), StandardCharsets.UTF_8);
                                JsonElement root =
                                        JsonParser.parseString(json);
                                // Only a top-level object with a "name" key counts as a channel
                                // file. ChatBundle.applyChannelFile reads that key as the channel
                                // name.
                                looksValid = root.isJsonObject()
                                        && root.getAsJsonObject().has("name");
                            } catch (Exception ignored) {}

                            if (looksValid) {
                                // Valid channel file — leave it for the folder watcher.
                                TabbyChat.getLogger().debug(
                                        "ChannelSidecarWriter: sparing unknown channel file '{}' — " +
                                        "will be picked up by folder watcher", f.getName());
                            } else {
                                TabbyChat.getLogger().debug(
                                        "ChannelSidecarWriter: removing invalid/stale file '{}'",
                                        f.getName());
                                f.delete();
                            }
                        }
                    }
                }
            }
        } finally {
            // The kept set is published even if the pass threw part way through. The next pass
            // then treats only the files actually reached here as "ours".
            lastKept = kept;
            // The end time is recorded before writing is cleared, so isSelfWriteEcho never sees a
            // gap between the two.
            lastSelfWriteEndedAt = System.currentTimeMillis();
            writing = false;
        }
    }

    private static String filenameFor(Channel ch) {
        // The default channel uses a fixed reserved filename
        if (ch == ChatChannel.DEFAULT_CHANNEL) return "__default.json";
        // Any character outside letters, digits, '_' and '-' becomes '_', and a name changed so
        // gets its hash after it: "a b" and "a.b" keep files of their own.
        String safe = ch.getName().replaceAll("[^A-Za-z0-9_-]", "_");
        if (!safe.equals(ch.getName())) safe += "_" + Integer.toHexString(ch.getName().hashCode());
        // The '@' marks a PM channel, so a PM and a normal channel with the same name get separate
        // files. ChatFolderWatcher.filenameFor must produce identical names.
        return (ch.isPm() ? "@" : "") + safe + ".json";
    }

    private static void writeOne(File f, Channel ch, List<UserFilter> filters) {
        // FileOutputStream truncates and rewrites in place, so the watcher can see a partially
        // written file. Its 80 ms delay is meant to cover this.
        try (Writer w = new OutputStreamWriter(new FileOutputStream(f), StandardCharsets.UTF_8)) {
            w.write(ChatBundle.exportChannelToString(ch, filters));
        } catch (IOException e) {
            TabbyChat.getLogger().warn("Failed to write channel sidecar {}: {}", f.getName(), e.getMessage());
        }
    }
}
