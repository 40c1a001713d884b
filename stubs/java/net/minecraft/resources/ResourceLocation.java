// Stand-in for the game's namespaced id ("namespace:path", namespace "minecraft" when left out).
package net.minecraft.resources;

import javax.annotation.Nullable;

public final class ResourceLocation implements Comparable<ResourceLocation> {

    public static final String DEFAULT_NAMESPACE = "minecraft";

    private final String namespace;
    private final String path;

    private ResourceLocation(String namespace, String path) {
        this.namespace = namespace;
        this.path = path;
    }

    public static ResourceLocation withDefaultNamespace(String path) {
        return fromNamespaceAndPath(DEFAULT_NAMESPACE, path);
    }

    public static ResourceLocation fromNamespaceAndPath(String namespace, String path) {
        if (!validNamespace(namespace) || !validPath(path)) {
            // The game throws its own ResourceLocationException here, while this stub throws
            // IllegalArgumentException, so code that catches the game's type will not catch this.
            throw new IllegalArgumentException("Non [a-z0-9_.-] character in id: " + namespace + ":" + path);
        }
        return new ResourceLocation(namespace, path);
    }

    /** Null when the text is not a valid id (e.g. upper case letters or spaces). */
    @Nullable
    public static ResourceLocation tryParse(String id) {
        int colon = id.indexOf(':');
        String namespace = colon >= 1 ? id.substring(0, colon) : DEFAULT_NAMESPACE;
        String path = colon >= 0 ? id.substring(colon + 1) : id;
        return validNamespace(namespace) && validPath(path) ? new ResourceLocation(namespace, path) : null;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getPath() {
        return path;
    }

    private static boolean validNamespace(String s) {
        return !s.isEmpty() && s.chars().allMatch(c -> c == '_' || c == '-' || c == '.' || (c >= 'a' && c <= 'z')
                || (c >= '0' && c <= '9'));
    }

    private static boolean validPath(String s) {
        return s.chars().allMatch(c -> c == '_' || c == '-' || c == '.' || c == '/' || (c >= 'a' && c <= 'z')
                || (c >= '0' && c <= '9'));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ResourceLocation r && r.namespace.equals(namespace) && r.path.equals(path);
    }

    @Override
    public int hashCode() {
        return 31 * namespace.hashCode() + path.hashCode();
    }

    @Override
    public int compareTo(ResourceLocation other) {
        int c = path.compareTo(other.path);
        return c != 0 ? c : namespace.compareTo(other.namespace);
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
