package mnm.mods.tabbychat.settings;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonIOException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import mnm.mods.tabbychat.TabbyChat;
import mnm.mods.util.config.Value;
import mnm.mods.util.config.ValueSerializer;

/**
 * Base for settings serialized as pretty JSON under a config root directory.
 * Each concrete subclass supplies its relative path; {@link #GSON} includes the
 * {@link ValueSerializer} for {@link Value} fields.
 */
public abstract class AbstractSettingsFile {

	protected static final Gson GSON = new GsonBuilder()
		.registerTypeHierarchyAdapter(Value.class, new ValueSerializer())
		.setPrettyPrinting().create();

	protected transient File file;

	protected abstract String getRelativePath();

	public File getFile() {
		return this.file;
	}

	protected static <T extends AbstractSettingsFile> T loadInto(T defaults, File configRoot) {
		// The file path is stored on the defaults before any read, so a failed load still saves to
		// the same place later.
		final File f = new File(configRoot, defaults.getRelativePath());
		defaults.file = f;
		// A missing file is created from the defaults at once, and the same defaults instance is
		// returned.
		if (!f.exists()) {
			save(defaults, configRoot);
			return defaults;
		}
		try (Reader reader = new InputStreamReader(new FileInputStream(f), StandardCharsets.UTF_8)) {
			// This is safe in practice because fromJson is given the runtime class of defaults
			// itself.
			@SuppressWarnings("unchecked")
			final T loaded = (T) GSON.fromJson(reader, defaults.getClass());
			// Gson returns null for an empty file. That case, and any parse or read error, falls
			// back to the in-memory defaults without rewriting the file; an unreadable file is
			// first copied to <name>.bak, so the next save does not lose what it held.
			if (loaded != null) {
				// The file field is transient, so Gson never fills it and it must be set again
				// here.
				loaded.file = f;
				return loaded;
			}
		} catch (Exception e) {
			final File kept = new File(f.getPath() + ".bak");
			try {
				Files.copy(f.toPath(), kept.toPath(), StandardCopyOption.REPLACE_EXISTING);
				TabbyChat.getLogger().warn("Could not read {} ({}); using defaults, the file is kept as {}", f, e.toString(), kept.getName());
			} catch (IOException copyFailed) {
				TabbyChat.getLogger().warn("Could not read {} ({}); using defaults", f, e.toString());
			}
		}
		return defaults;
	}

	public static void save(AbstractSettingsFile settings, File configRoot) {
		// An existing file path takes precedence over configRoot, so a loaded instance always
		// saves back where it came from.
		final File f = settings.file != null ? settings.file : new File(configRoot, settings.getRelativePath());
		settings.file = f;
		//noinspection ResultOfMethodCallIgnored
		f.getParentFile().mkdirs();
		// The text is written to <name>.tmp, which replaces the file only once it is whole; a write
		// failure is logged and leaves the previous file.
		final File tmp = new File(f.getPath() + ".tmp");
		try {
			try (Writer writer = new OutputStreamWriter(new FileOutputStream(tmp), StandardCharsets.UTF_8)) {
				GSON.toJson(settings, settings.getClass(), writer);
			}
			Files.move(tmp.toPath(), f.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException | JsonIOException e) {
			//noinspection ResultOfMethodCallIgnored
			tmp.delete();
			TabbyChat.getLogger().warn("Could not save {}: {}", f, e.toString());
		}
	}

}
