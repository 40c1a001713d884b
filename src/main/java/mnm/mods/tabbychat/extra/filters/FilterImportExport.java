/*
 * Converts lists of UserFilter to and from a versioned JSON document, either as a string or as a
 * UTF-8 file. Export builds a JsonObject per filter by reading its name, pattern string and
 * FilterSettings, then pretty-prints the root through one shared Gson instance. Import parses the
 * text, walks the "filters" array and rebuilds each entry on a fresh UserFilter, so a bad entry
 * costs only itself. The file methods writeTo and readFrom only add I/O around toJson and
 * fromJson.
 */
package mnm.mods.tabbychat.extra.filters;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import mnm.mods.tabbychat.api.filters.FilterSettings;

/**
 * JSON import/export for {@link UserFilter} lists.
 *
 * <p>
 * Wire format:
 *
 * <pre>
 * { "version": 1, "filters": [{ ... uf ... }, ...] }
 * </pre>
 *
 * Unknown fields are ignored on import; missing fields fall back to the
 * {@link UserFilter} defaults.
 */
public final class FilterImportExport {

    /** Filter-list format version. */
    private static final int FORMAT_VERSION = 1;

    private FilterImportExport() {
    }

    /**
     * Built without serializeNulls, so JsonNull-valued properties are left out of the printed text
     * rather than written as null.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting()
            .create();

    /** Serialises the supplied filters as a JSON string. */
    public static String toJson(List<UserFilter> filters) {
        JsonObject root = new JsonObject();
        // The version is written on export, but fromJson never reads it back.
        root.addProperty("version", FORMAT_VERSION);
        JsonArray arr = new JsonArray();
        for (UserFilter f : filters) {
            arr.add(serialise(f));
        }
        root.add("filters", arr);
        return GSON.toJson(root);
    }

    /** Writes the JSON form to {@code path}. */
    public static void writeTo(Path path, List<UserFilter> filters)
            throws IOException {
        // With no open options given, the file is created if absent and truncated if present.
        try (Writer w = Files.newBufferedWriter(path, StandardCharsets.UTF_8)) {
            w.write(toJson(filters));
        }
    }

    private static JsonObject serialise(UserFilter f) {
        JsonObject o = new JsonObject();
        FilterSettings s = f.getSettings();
        o.addProperty("name", f.getName());
        o.addProperty("pattern", f.getPatternString());
        o.addProperty("regex", s.isRegex());
        o.addProperty("caseInsensitive", s.isCaseInsensitive());
        o.addProperty("raw", s.isRaw());
        o.addProperty("remove", s.isRemove());
        JsonArray chans = new JsonArray();
        for (String c : s.getChannels()) {
            chans.add(c);
        }
        o.add("channels", chans);
        // A null colour or expiry becomes JsonNull, which GSON omits on output; deserialise treats
        // an absent key and a null one the same, so the default survives the round trip.
        if (s.getHighlightColor() != null) {
            o.addProperty("highlightColor", s.getHighlightColor());
        } else {
            o.add("highlightColor", JsonNull.INSTANCE);
        }
        if (s.getExpiresAt() != null) {
            o.addProperty("expiresAt", s.getExpiresAt());
        } else {
            o.add("expiresAt", JsonNull.INSTANCE);
        }
        o.addProperty("soundNotification", s.isSoundNotification());
        // The sound name is an Optional, so an empty one takes the same null path as the fields
        // above.
        if (s.getSoundName().isPresent()) {
            o.addProperty("soundName", s.getSoundName().get());
        } else {
            o.add("soundName", JsonNull.INSTANCE);
        }
        return o;
    }

    /**
     * Parses a JSON string previously produced by {@link #toJson} and returns
     * the list of filters it contains. Malformed entries are skipped silently;
     * a root that is not a JSON object returns an empty list.
     */
    public static List<UserFilter> fromJson(String json) {
        // Syntax errors thrown by parseString are not caught here and reach the caller.
        JsonElement root = JsonParser.parseString(json);
        if (!root.isJsonObject()) {
            return List.of();
        }
        JsonObject obj = root.getAsJsonObject();
        // A missing or non-array "filters" value yields an empty list instead of an error.
        JsonArray arr = obj.has("filters")
                && obj.get("filters").isJsonArray() ? obj.getAsJsonArray("filters")
                        : new JsonArray();
        List<UserFilter> result = new ArrayList<>(arr.size());
        for (JsonElement e : arr) {
            if (!e.isJsonObject()) {
                continue;
            }
            // A value of the wrong JSON type, such as an object where a boolean is read, throws
            // inside deserialise; only that entry is dropped and the others are kept.
            try {
                result.add(deserialise(e.getAsJsonObject()));
            } catch (Exception ignored) {
                // skip malformed entries
            }
        }
        return result;
    }

    /** Reads filters from the JSON file at {@code path}. */
    public static List<UserFilter> readFrom(Path path) throws IOException {
        try (Reader r = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
            StringBuilder sb = new StringBuilder();
            char[] buf = new char[4096];
            int n;
            // read returns -1 at end of stream; with a 4096-char buffer it never returns 0, so the
            // loop ends only at end of input.
            while ((n = r.read(buf)) > 0) {
                sb.append(buf, 0, n);
            }
            return fromJson(sb.toString());
        }
    }

    private static UserFilter deserialise(JsonObject o) {
        // Each setting starts at the UserFilter default and is overwritten only when its key is
        // present and not null.
        UserFilter f = new UserFilter();
        FilterSettings s = f.getSettings();
        if (o.has("name") && !o.get("name").isJsonNull()) {
            f.setName(o.get("name").getAsString());
        }
        if (o.has("regex") && !o.get("regex").isJsonNull()) {
            s.setRegex(o.get("regex").getAsBoolean());
        }
        if (o.has("caseInsensitive") && !o.get("caseInsensitive").isJsonNull()) {
            s.setCaseInsensitive(o.get("caseInsensitive").getAsBoolean());
        }
        if (o.has("raw") && !o.get("raw").isJsonNull()) {
            s.setRaw(o.get("raw").getAsBoolean());
        }
        if (o.has("remove") && !o.get("remove").isJsonNull()) {
            s.setRemove(o.get("remove").getAsBoolean());
        }
        if (o.has("channels") && o.get("channels").isJsonArray()) {
            // The default channel list is cleared only when an array is supplied, so imported
            // channels replace it instead of being appended.
            s.getChannels().clear();
            for (JsonElement c : o.getAsJsonArray("channels")) {
                // Null elements are skipped, but a nested array or object here throws and drops
                // the whole filter.
                if (!c.isJsonNull()) {
                    s.getChannels().add(c.getAsString());
                }
            }
        }
        if (o.has("highlightColor") && !o.get("highlightColor").isJsonNull()) {
            s.setHighlightColor(o.get("highlightColor").getAsInt());
        }
        if (o.has("expiresAt") && !o.get("expiresAt").isJsonNull()) {
            s.setExpiresAt(o.get("expiresAt").getAsLong());
        }
        if (o.has("soundNotification") && !o.get("soundNotification").isJsonNull()) {
            s.setSoundNotification(o.get("soundNotification").getAsBoolean());
        }
        if (o.has("soundName") && !o.get("soundName").isJsonNull()) {
            s.setSoundName(o.get("soundName").getAsString());
        }
        // The pattern is set last, after the regex, case and raw flags are already on the
        // settings.
        if (o.has("pattern") && !o.get("pattern").isJsonNull()) {
            f.setPattern(o.get("pattern").getAsString());
        }
        return f;
    }
}
