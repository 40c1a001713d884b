// Stand-in for one of the game's registries: values by id, in registration order.
package net.minecraft.core;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;

/**
 * Unlike the game's registries, this one is never frozen, so register works at any time.
 */
public class Registry<T> {

    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();

    public static <V, T extends V> T register(Registry<V> registry, ResourceLocation id, T value) {
        if (registry.byId.putIfAbsent(id, value) != null) throw new IllegalStateException("Duplicate id " + id);
        return value;
    }

    public Set<ResourceLocation> keySet() {
        return Collections.unmodifiableSet(byId.keySet());
    }

    public boolean containsKey(ResourceLocation id) {
        return byId.containsKey(id);
    }

    @Nullable
    public T get(ResourceLocation id) {
        return byId.get(id);
    }
}
