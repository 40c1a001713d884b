// Stand-in for the game's language table: en_us strings from every assets/<namespace>/lang/en_us.json on the class path.
package net.minecraft.locale;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Reads only en_us, once, from the class path, while the game's language follows the chosen locale
 * and resource packs and is replaced on reload.
 */
public final class Language {

    private static volatile Language instance;

    private final Map<String, String> storage;

    private Language(Map<String, String> storage) {
        this.storage = storage;
    }

    public static Language getInstance() {
        Language lang = instance;
        if (lang == null) {
            synchronized (Language.class) {
                if (instance == null) instance = new Language(load());
                lang = instance;
            }
        }
        return lang;
    }

    /** The translation, or the key itself when there is none. */
    public String getOrDefault(String key) {
        return storage.getOrDefault(key, key);
    }

    public String getOrDefault(String key, String fallback) {
        return storage.getOrDefault(key, fallback);
    }

    public boolean has(String key) {
        return storage.containsKey(key);
    }

    /**
     * Namespaces are found by listing every "assets" root the class loader knows: under exec:java the
     * project's classes are only reachable through the context loader, not java.class.path. The game's
     * own namespace loads first, so a mod's file can override its strings.
     */
    private static Map<String, String> load() {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) loader = Language.class.getClassLoader();
        Map<String, String> table = new HashMap<>();
        try {
            TreeSet<String> namespaces = new TreeSet<>();
            Enumeration<URL> roots = loader.getResources("assets");
            while (roots.hasMoreElements()) {
                collectNamespaces(roots.nextElement(), namespaces);
            }
            if (namespaces.remove("minecraft")) readLang(loader, "minecraft", table);
            for (String ns : namespaces) readLang(loader, ns, table);
        } catch (IOException e) {
            throw new UncheckedIOException("Could not read language files", e);
        }
        return table;
    }

    private static void collectNamespaces(URL root, TreeSet<String> out) throws IOException {
        if ("file".equals(root.getProtocol())) {
            Path dir;
            try {
                dir = Paths.get(root.toURI());
            } catch (URISyntaxException e) {
                throw new IOException(e);
            }
            try (Stream<Path> children = Files.list(dir)) {
                children.filter(Files::isDirectory).forEach(p -> out.add(p.getFileName().toString()));
            }
        } else if ("jar".equals(root.getProtocol())) {
            JarURLConnection connection = (JarURLConnection) root.openConnection();
            connection.setUseCaches(false);
            try (JarFile jar = connection.getJarFile()) {
                for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements(); ) {
                    String[] parts = e.nextElement().getName().split("/");
                    if (parts.length > 2 && parts[0].equals("assets")) out.add(parts[1]);
                }
            }
        }
    }

    private static void readLang(ClassLoader loader, String namespace, Map<String, String> table) throws IOException {
        Enumeration<URL> files = loader.getResources("assets/" + namespace + "/lang/en_us.json");
        while (files.hasMoreElements()) {
            try (InputStream in = files.nextElement().openStream()) {
                JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8))
                        .getAsJsonObject();
                for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
                    // Values are stored unchanged, while the game's loader rewrites %d and %f
                    // formats to %s; here such a format makes decompose show the whole string as
                    // it is.
                    table.put(entry.getKey(), entry.getValue().getAsString());
                }
            }
        }
    }
}
