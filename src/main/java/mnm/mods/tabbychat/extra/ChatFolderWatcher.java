package mnm.mods.tabbychat.extra;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.util.List;

import mnm.mods.tabbychat.ChatChannel;
import mnm.mods.tabbychat.TabbyChat;
import mnm.mods.tabbychat.api.Channel;
import mnm.mods.tabbychat.extra.filters.UserFilter;

import net.minecraft.client.Minecraft;

/**
 * Background thread that watches the per-server {@code chat/} sub-directory
 * for channel {@code .json} files being created, modified, or deleted.
 *
 * <p>Uses {@link WatchService} — no polling.
 *
 * <ul>
 *   <li><b>ENTRY_CREATE – new file:</b> the channel file is applied, creating the
 *       channel if it doesn't exist locally. <i>Always processed, even right after
 *       a local write.</i>
 *   <li><b>ENTRY_MODIFY – file edited:</b> the channel file is applied and its
 *       filters are synced. <i>Self-write echoes are suppressed.</i>
 *   <li><b>ENTRY_DELETE – file deleted externally:</b> the matching local channel
 *       is removed from the tab bar. <i>Self-deletes are suppressed.</i>
 * </ul>
 */
public final class ChatFolderWatcher {

    private final Path   watchDir;
    private final Thread thread;
    private volatile boolean running;

    public ChatFolderWatcher(File chatDir) {
        this.watchDir = chatDir.toPath();
        // A daemon thread, so it does not keep the JVM alive if stop() is never called.
        this.thread   = new Thread(this::loop, "TabbyChat-FolderWatcher");
        this.thread.setDaemon(true);
    }

    /** Starts the background watcher thread. */
    public void start() {
        this.running = true;
        this.thread.start();
    }

    /** Signals the thread to stop and interrupts the blocking {@code take}. */
    public void stop() {
        this.running = false;
        this.thread.interrupt();
    }

    // ── Internal loop ─────────────────────────────────────────────────────────

    private void loop() {
        try (WatchService ws = FileSystems.getDefault().newWatchService()) {
            if (!watchDir.toFile().isDirectory()) {
                // The directory is created before register, which fails on a missing path.
                watchDir.toFile().mkdirs();
            }
            watchDir.register(ws,
                    StandardWatchEventKinds.ENTRY_CREATE,
                    StandardWatchEventKinds.ENTRY_MODIFY,
                    StandardWatchEventKinds.ENTRY_DELETE);

            while (running && !Thread.currentThread().isInterrupted()) {
                WatchKey key;
                try {
                    key = ws.take();   // blocks until an event is available
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    break;
                }
                // Whether these events echo the mod's own write is decided as they arrive: the
                // game thread may run the work later, after the write's window has passed, and
                // would then take the echo for an edit and write all files again.
                final boolean echo = ChannelSidecarWriter.isSelfWriteEcho();
                for (WatchEvent<?> event : key.pollEvents()) {
                    WatchEvent.Kind<?> kind = event.kind();
                    // OVERFLOW events carry no file name and are dropped. Changes lost to an
                    // overflow are not rescanned.
                    if (kind == StandardWatchEventKinds.OVERFLOW) continue;
                    @SuppressWarnings("unchecked")
                    WatchEvent<Path> pe = (WatchEvent<Path>) event;
                    Path filename = pe.context();
                    String name = filename.toString();
                    if (!name.endsWith(".json")) continue;
                    File file = watchDir.resolve(filename).toFile();

                    // Deletes are handled on the client thread.
                    if (kind == StandardWatchEventKinds.ENTRY_DELETE) {
                        // Work touching chat state is handed to the client thread.
                        if (!echo) Minecraft.getInstance().execute(() -> handleDelete(name));
                        continue;
                    }

                    // ENTRY_CREATE and ENTRY_MODIFY: the file may still be being
                    // written. Wait briefly for writes to finish.
                    try { Thread.sleep(80L); } catch (InterruptedException ie) {
                        Thread.currentThread().interrupt();
                        break;
                    }

                    // Only MODIFY events are checked for self-write echoes.
                    if (kind == StandardWatchEventKinds.ENTRY_CREATE || !echo) {
                        Minecraft.getInstance().execute(() -> handleUpsert(file));
                    }
                }
                // A false reset means the key is no longer valid, and no further events would
                // arrive.
                if (!key.reset()) break; // directory deleted or inaccessible
            }
        } catch (IOException e) {
            TabbyChat.getLogger().warn(
                    "ChatFolderWatcher stopped with error: {}", e.getMessage());
        }
    }

    /**
     * Handles a deleted channel file.  Our own deletions never get here: the loop
     * drops them (prevents echo loops triggered by {@link ChannelSidecarWriter#writeAll()}).
     *
     * <p>The default channel ({@code __default.json}) is never removed this way.
     */
    private static void handleDelete(String filename) {
        TabbyChat tc = TabbyChat.getInstance();
        if (tc == null || tc.getChat() == null) return;

        // Default channel is identified by the reserved sentinel filename
        if ("__default.json".equals(filename)) return;

        // The '@' prefix decides PM versus normal. Matching uses the same sanitised name as the
        // writer, so the raw filename is never parsed back into a channel name.
        boolean pm       = filename.startsWith("@");
        String  stripped = filename.replaceFirst("^@", "").replaceFirst("\\.json$", "");

        // Find the live channel that maps to this filename
        Channel toRemove = null;
        for (Channel ch : tc.getChat().getChannels()) {
            if (ch == ChatChannel.DEFAULT_CHANNEL) continue;
            if (ch.isPm() == pm && filenameFor(ch).equals(filename)) {
                toRemove = ch;
                break;
            }
        }
        if (toRemove == null) return;

        // Remove any filters that target this channel from live setup + disk.
        if (tc.serverSettings != null) {
            List<UserFilter> filters =
                    tc.serverSettings.filters.get();
            String chanRef = (toRemove.isPm() ? "@" : "#") + toRemove.getName();
            // Removes every filter whose targets include this channel, including filters that also
            // target other channels.
            filters.removeIf(f -> f.getSettings().getChannels().contains(chanRef));
        }
        tc.getChat().removeChannel(toRemove);
        // Flush the updated filter list to disk so it doesn't reappear on reload.
        if (tc.serverSettings != null) tc.serverSettings.save(tc.getDataFolder());
        TabbyChat.getLogger().info("ChatFolderWatcher: removed tab '{}' (file deleted)", stripped);
    }

    /**
     * Handles a new or modified channel file.
     *
     * <ul>
     *   <li>ENTRY_CREATE: always applied.</li>
     *   <li>ENTRY_MODIFY: self-write echoes suppressed.</li>
     * </ul>
     *
     * <p>Calls {@link ChatBundle#applyChannelFile} which creates the channel if
     * absent and syncs the per-channel filter set.
     */
    private static void handleUpsert(File file) {
        if (!file.exists()) return;

        TabbyChat tc = TabbyChat.getInstance();
        if (tc == null || tc.getChat() == null || tc.serverSettings == null) return;

        try {
            ChatBundle.applyChannelFile(file, tc.serverSettings.filters.get());
            // Persist the updated filter list to disk.
            tc.serverSettings.save(tc.getDataFolder());
            TabbyChat.getLogger().info("ChatFolderWatcher: reloaded '{}'", file.getName());
        } catch (Exception e) {
            TabbyChat.getLogger().warn(
                    "ChatFolderWatcher: failed to apply '{}': {}", file.getName(), e.getMessage());
        }
    }

    // ── Helpers ───────────────────────────────────────────────────────────────

    private static String filenameFor(Channel ch) {
        // Must stay identical to ChannelSidecarWriter.filenameFor, or deletes would not find their
        // channel.
        if (ch == ChatChannel.DEFAULT_CHANNEL) return "__default.json";
        String safe = ch.getName().replaceAll("[^A-Za-z0-9_-]", "_");
        if (!safe.equals(ch.getName())) safe += "_" + Integer.toHexString(ch.getName().hashCode());
        return (ch.isPm() ? "@" : "") + safe + ".json";
    }
}
