/*
 * Converts one channel's settings, plus the filters aimed at it, to and from a JSON object. Export
 * reads the channel's getters, then adds every filter whose target set contains the channel's
 * "#name" or "@name" reference (or is empty, for the default channel), and pretty-prints the
 * result. Import parses a file, applies its fields to the channel found or created by name and pm
 * flag, then reconciles the live filter list by filter name. Both directions build channel
 * references the same way, so a filter written into a file matches the same channel when it is
 * read back. The class keeps no mutable state; all changes go to the passed-in filter list and to
 * the live chat.
 */
package mnm.mods.tabbychat.extra;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import mnm.mods.tabbychat.ChatChannel;
import mnm.mods.tabbychat.TabbyChat;
import mnm.mods.tabbychat.api.Channel;
import mnm.mods.tabbychat.api.filters.FilterSettings;
import mnm.mods.tabbychat.extra.filters.UserFilter;

/**
 * Serialises channel metadata (name, alias, prefix, command, per-channel
 * overrides) and the subset of filters that target that channel.
 *
 * <h3>Used by:</h3>
 * <ul>
 *   <li>{@link ChannelSidecarWriter} — per-channel sidecar files</li>
 *   <li>{@link ChatFolderWatcher} — reads sidecar files back on external change</li>
 * </ul>
 */
public final class ChatBundle {

    private ChatBundle() {}

    // ── Public API ──────────────────────────────────────────────────────────

    /**
     * Serialises one channel + its filters as a JSON string.
     *
     * <p>Format:
     * <pre>{@code
     * {
     *   "name": "general", "pm": false, "alias": "", "prefix": "&",
     *   "prefixHidden": false, "command": "",
     *   "flashOnUnread": null, "tabColor": null,
     *   "historyLimit": null, "notifySound": null,
     *   "keyBind": null, "keyBindMods": null,
     *   "filters": [ { ...filter fields... }, ... ]
     * }
     * }</pre>
     */
    public static String exportChannelToString(Channel ch,
            List<UserFilter> filters) {
        // Channel fields first, then the "filters" array, so the filters key always comes last in
        // the written object.
        JsonObject o = serialiseChannel(ch);
        o.add("filters", selectFiltersFor(ch, filters));
        return PRETTY_GSON.toJson(o);
    }

    /**
     * Applies a channel plus its filters from a JSON file into the live runtime.
     * Reads the channel-level settings, then syncs the {@code filters} array:
     * filters whose channel targets this channel but are absent from the file are
     * removed; filters present in the file but absent locally are added.
     *
     * @param liveFilters The mutable filter list for the server settings.
     */
    public static void applyChannelFile(File file,
            List<UserFilter> liveFilters) throws IOException {
        // I/O failures propagate as IOException; parse and shape problems below are raised as
        // IllegalArgumentException instead.
        String json = Files.readString(file.toPath(), StandardCharsets.UTF_8);
        JsonElement root;
        try {
            root = JsonParser.parseString(json);
        } catch (Exception e) {
            throw new IllegalArgumentException("Not valid JSON: " + e.getMessage(), e);
        }

        if (!root.isJsonObject())
            throw new IllegalArgumentException("Top-level is not an object");

        JsonObject obj = root.getAsJsonObject();

        // The channel is created and updated before any filter work, so a file with a missing or
        // non-array "filters" key still brings over the channel settings.
        applyChannel(obj);

        // Determine which filters should live on this channel
        String chanName = obj.has("name") ? obj.get("name").getAsString() : null;
        boolean pm = obj.has("pm") && obj.get("pm").getAsBoolean();
        // A missing pm key counts as false, so a file without it is treated as a normal "#"
        // channel.
        if (chanName == null) return;

        boolean isDefault = chanName.equals(
                ChatChannel.DEFAULT_CHANNEL.getName());
        // The default channel gets no reference because its filters are the ones with an empty
        // target set. Example: name "general" with pm false gives "#general", and with pm true
        // gives "@general".
        String chanRef = isDefault ? null : (pm ? "@" : "#") + chanName;

        // Without a filters array the live filters are left untouched, rather than treating the
        // channel as having none.
        if (!obj.has("filters") || !obj.get("filters").isJsonArray()) return;
        JsonArray fileFilters = obj.getAsJsonArray("filters");

        // Collect names of filters this channel should have (per file)
        Set<String> fileFilterNames = new HashSet<>();
        // Only object entries with a name count; unnamed entries can neither keep a live filter
        // nor be added.
        for (JsonElement fe : fileFilters) {
            if (fe.isJsonObject() && fe.getAsJsonObject().has("name"))
                fileFilterNames.add(fe.getAsJsonObject().get("name").getAsString());
        }

        // Remove local filters targeting this channel that are absent from the file
        liveFilters.removeIf(f -> {
            Set<String> dest = f.getSettings().getChannels();
            // Example: live filter "spam" targets {"#general"} and the file lists only "ping", so
            // "spam" is removed. A filter that also targets other channels is removed as well,
            // since any match is enough.
            boolean belongsHere = isDefault ? dest.isEmpty() : dest.contains(chanRef);
            return belongsHere && !fileFilterNames.contains(f.getName());
        });

        // Add filters from the file that are absent locally
        Set<String> liveNames = new HashSet<>();
        // Names are collected after the removal, so a filter just removed for this channel can't
        // block its own re-add, though it is also not in the file.
        for (UserFilter lf : liveFilters)
            liveNames.add(lf.getName());

        for (JsonElement fe : fileFilters) {
            if (!fe.isJsonObject()) continue;
            JsonObject fo = fe.getAsJsonObject();
            String filterName = has(fo, "name") ? fo.get("name").getAsString() : null;
            // A filter already present by name is left as it is, so field changes to it in the
            // file are not applied here, and a name used by another channel's filter is skipped.
            if (filterName == null || liveNames.contains(filterName)) continue;
            // A malformed filter entry is skipped silently, and the other entries are still added.
            try { liveFilters.add(deserialiseFilter(fo)); } catch (Exception ignored) {}
        }
    }

    // ── Serialise helpers ────────────────────────────────────────────────────

    private static JsonObject serialiseChannel(Channel ch) {
        JsonObject o = new JsonObject();
        o.addProperty("name",         ch.getName());
        o.addProperty("pm",           ch.isPm());
        o.addProperty("alias",        ch.getAlias());
        o.addProperty("prefix",       ch.getPrefix());
        o.addProperty("prefixHidden", ch.isPrefixHidden());
        o.addProperty("command",      ch.getCommand());
        // Per-channel overrides exist only on ChatChannel; other Channel implementations export
        // just the six base fields.
        if (ch instanceof ChatChannel) {
            ChatChannel cc = (ChatChannel) ch;
            // Optional per-channel overrides — null means "use global default"
            if (cc.getFlashOnUnread() != null) o.addProperty("flashOnUnread", cc.getFlashOnUnread());
            else                               o.add("flashOnUnread", JsonNull.INSTANCE);
            // Each override is written even when unset, with JSON null meaning "use global
            // default", matching applyChannel where a present null clears the value.
            if (cc.getTabColor()       != null) o.addProperty("tabColor",       cc.getTabColor());
            else                               o.add("tabColor",       JsonNull.INSTANCE);
            if (cc.getHistoryLimit()   != null) o.addProperty("historyLimit",   cc.getHistoryLimit());
            else                               o.add("historyLimit",   JsonNull.INSTANCE);
            if (cc.getNotifySound()    != null) o.addProperty("notifySound",    cc.getNotifySound());
            else                               o.add("notifySound",    JsonNull.INSTANCE);
            if (cc.getKeyBind()        != null) o.addProperty("keyBind",        cc.getKeyBind());
            else                               o.add("keyBind",        JsonNull.INSTANCE);
            if (cc.getKeyBindMods()    != null) o.addProperty("keyBindMods",    cc.getKeyBindMods());
            else                               o.add("keyBindMods",    JsonNull.INSTANCE);
        }
        return o;
    }

    private static void applyChannel(JsonObject o) {
        // The name is read without a presence check; applyChannelFile's own null-name guard comes
        // after this call.
        String name = o.get("name").getAsString();
        boolean pm = has(o, "pm") && o.get("pm").getAsBoolean();

        // getChannel is expected to return the existing channel or a new one for this name and pm
        // pair; addChannel then makes sure it is listed before fields change.
        Channel ch = TabbyChat.getInstance().getChat().getChannel(name, pm);

        // Ensure the channel is in the chat's channel list.
        TabbyChat.getInstance().getChat().addChannel(ch);

        // For base fields, has() treats JSON null like a missing key, so a null alias leaves the
        // current alias unchanged.
        if (has(o, "alias"))        ch.setAlias(o.get("alias").getAsString());
        if (has(o, "prefix"))       ch.setPrefix(o.get("prefix").getAsString());
        if (has(o, "prefixHidden")) ch.setPrefixHidden(o.get("prefixHidden").getAsBoolean());
        if (has(o, "command"))      ch.setCommand(o.get("command").getAsString());

        // Unlike the base fields, overrides use o.has, so an explicit null resets the value while
        // an absent key leaves it alone.
        if (ch instanceof ChatChannel) {
            ChatChannel cc = (ChatChannel) ch;
            // Optional per-channel overrides — JSON null clears back to "use global"
            if (o.has("flashOnUnread")) {
                JsonElement v = o.get("flashOnUnread");
                cc.setFlashOnUnread(v.isJsonNull() ? null : v.getAsBoolean());
            }
            if (o.has("tabColor")) {
                JsonElement v = o.get("tabColor");
                cc.setTabColor(v.isJsonNull() ? null : v.getAsInt());
            }
            if (o.has("historyLimit")) {
                JsonElement v = o.get("historyLimit");
                cc.setHistoryLimit(v.isJsonNull() ? null : v.getAsInt());
            }
            if (o.has("notifySound")) {
                JsonElement v = o.get("notifySound");
                cc.setNotifySound(v.isJsonNull() ? null : v.getAsString());
            }
            if (o.has("keyBind")) {
                JsonElement v = o.get("keyBind");
                cc.setKeyBind(v.isJsonNull() ? null : v.getAsInt());
            }
            if (o.has("keyBindMods")) {
                JsonElement v = o.get("keyBindMods");
                cc.setKeyBindMods(v.isJsonNull() ? null : v.getAsInt());
            }
        }
    }

    private static JsonArray selectFiltersFor(Channel ch,
            List<UserFilter> filters) {
        JsonArray arr = new JsonArray();
        // The default channel has no target — an empty-set filter targets it.
        boolean isDef = ch == ChatChannel.DEFAULT_CHANNEL;
        // The same "#"/"@" plus name format that applyChannelFile builds, so the two sides agree
        // on which filters belong to a channel.
        String ref = channelRef(ch); // "#name" or "@name"
        for (UserFilter f : filters) {
            Set<String> dest = f.getSettings().getChannels();
            // A filter targeting {"#a", "@b"} is exported into both the channel a file and the PM
            // b file.
            if (isDef ? dest.isEmpty() : dest.contains(ref))
                arr.add(serialiseFilter(f));
        }
        return arr;
    }

    private static String channelRef(Channel ch) {
        return (ch.isPm() ? "@" : "#") + ch.getName();
    }

    private static JsonObject serialiseFilter(UserFilter f) {
        JsonObject o = new JsonObject();
        FilterSettings s = f.getSettings();
        o.addProperty("name", f.getName());
        o.addProperty("pattern", f.getPatternString());
        o.addProperty("regex", s.isRegex());
        o.addProperty("caseInsensitive", s.isCaseInsensitive());
        o.addProperty("raw", s.isRaw());
        o.addProperty("remove", s.isRemove());

        JsonArray chans = new JsonArray();
        // All targets are written, not only this channel's, so reading the filter back restores
        // its full channel set.
        for (String c : s.getChannels()) chans.add(c);
        o.add("channels", chans);

        if (s.getHighlightColor() != null) o.addProperty("highlightColor", s.getHighlightColor());
        else                                o.add("highlightColor", JsonNull.INSTANCE);
        if (s.getExpiresAt() != null)       o.addProperty("expiresAt", s.getExpiresAt());
        else                                o.add("expiresAt", JsonNull.INSTANCE);
        o.addProperty("soundNotification", s.isSoundNotification());
        // The sound name is an Optional; when it is empty, a JSON null is stored in its place.
        if (s.getSoundName().isPresent())   o.addProperty("soundName", s.getSoundName().get());
        else                                o.add("soundName", JsonNull.INSTANCE);
        return o;
    }

    private static UserFilter deserialiseFilter(JsonObject o) {
        // Starts from a fresh filter's defaults; only keys present and non-null in the JSON
        // override them.
        UserFilter f =
                new UserFilter();
        FilterSettings s = f.getSettings();
        if (has(o, "name"))              f.setName(o.get("name").getAsString());
        if (has(o, "regex"))             s.setRegex(o.get("regex").getAsBoolean());
        if (has(o, "caseInsensitive"))   s.setCaseInsensitive(o.get("caseInsensitive").getAsBoolean());
        if (has(o, "raw"))               s.setRaw(o.get("raw").getAsBoolean());
        if (has(o, "remove"))            s.setRemove(o.get("remove").getAsBoolean());
        if (o.has("channels") && o.get("channels").isJsonArray()) {
            // The default channel set is replaced only when an array is given; null entries inside
            // it are dropped.
            s.getChannels().clear();
            for (JsonElement c : o.getAsJsonArray("channels"))
                if (!c.isJsonNull()) s.getChannels().add(c.getAsString());
        }
        // A null highlightColor or expiresAt is skipped by has(), so the new filter keeps its
        // default value.
        if (has(o, "highlightColor"))    s.setHighlightColor(o.get("highlightColor").getAsInt());
        if (has(o, "expiresAt"))         s.setExpiresAt(o.get("expiresAt").getAsLong());
        if (has(o, "soundNotification")) s.setSoundNotification(o.get("soundNotification").getAsBoolean());
        if (has(o, "soundName"))         s.setSoundName(o.get("soundName").getAsString());
        // The pattern is set after all the flag fields, so setPattern sees the file's regex, case
        // and raw settings rather than the defaults.
        if (has(o, "pattern"))           f.setPattern(o.get("pattern").getAsString());
        return f;
    }

    private static boolean has(JsonObject o, String key) {
        // Used wherever a JSON null should mean "leave as is" rather than "clear".
        return o.has(key) && !o.get(key).isJsonNull();
    }

    /**
     * Pretty printing gives indented, one-field-per-line output, so the channel files can be read
     * and edited by hand.
     */
    private static final Gson PRETTY_GSON = new GsonBuilder().setPrettyPrinting().create();
}
