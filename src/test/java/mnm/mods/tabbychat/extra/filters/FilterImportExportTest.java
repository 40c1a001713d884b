/*
 * Round-trips two filters with most of their settings through writeTo and readFrom. It compares
 * the result by its toJson text. It then writes a file with an invalid regex entry between two
 * valid ones and checks that reading skips only that entry.
 */
package mnm.mods.tabbychat.extra.filters;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import mnm.mods.tabbychat.api.filters.FilterSettings;

class FilterImportExportTest {

    /**
     * Builds a filter that belongs to no settings, so this class starts no game.
     */
    private static UserFilter filter(String name, String pattern, boolean regex) {
        UserFilter f = new UserFilter();
        f.setName(name);
        f.getSettings().setRegex(regex);
        f.setPattern(pattern);
        return f;
    }

    @Test
    void filtersRoundTripThroughAFileAndABadEntryIsSkipped(@TempDir Path dir) throws IOException {
        UserFilter swords = filter("Swords", "sw[o0]rd", true);
        FilterSettings s = swords.getSettings();
        s.setCaseInsensitive(true);
        s.setRaw(false);
        s.getChannels().add("#Trade");
        s.getChannels().add("@Bob");
        s.setHighlightColor(0xFF5555);
        // An expiry time far in the future.
        s.setExpiresAt(4_000_000_000_000L);
        s.setSoundNotification(true);
        s.setSoundName("mc:minecraft:block.note_block.bell");
        UserFilter spam = filter("Spam", "buy now [cheap]", false);
        spam.getSettings().setRemove(true);
        List<UserFilter> filters = List.of(swords, spam);
        // The reference text that each read-back list must serialise to.
        String json = FilterImportExport.toJson(filters);

        Path file = dir.resolve("filters.json");
        FilterImportExport.writeTo(file, filters);
        List<UserFilter> back = FilterImportExport.readFrom(file);
        assertEquals(json, FilterImportExport.toJson(back));
        // Plain text keeps its brackets literal after the trip.
        assertTrue(back.get(1).getPattern().matcher("buy now [cheap]").find());

        // A broken regex between the two: only it is dropped.
        JsonObject root = JsonParser.parseString(json).getAsJsonObject();
        // Entry 1 (Spam) is replaced by a filter whose "[" does not compile as a regex, and Spam
        // is added again at the end. The file then holds Swords, the broken entry and Spam, and
        // reading it must give the original two.
        root.getAsJsonArray("filters").set(1, JsonParser.parseString("{\"name\":\"broken\",\"regex\":true,\"pattern\":\"[\"}"));
        root.getAsJsonArray("filters").add(JsonParser.parseString(FilterImportExport.toJson(List.of(spam)))
                .getAsJsonObject().getAsJsonArray("filters").get(0));
        Files.writeString(file, root.toString());
        assertEquals(json, FilterImportExport.toJson(FilterImportExport.readFrom(file)));
    }
}
