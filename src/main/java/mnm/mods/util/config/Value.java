package mnm.mods.util.config;

import java.util.Objects;

/**
 * A mutable holder for one setting. {@link #get()} hands out the held object itself, so a list
 * setting is edited in place and callers may compare values by reference.
 */
public class Value<T> {

    private T value;

    public Value(T value) {
        this.value = value;
    }

    public T get() {
        return value;
    }

    /**
     * Replaces the held object; a caller that got the old one from get() keeps the old one.
     */
    public void set(T value) {
        this.value = value;
    }

    // Two values are equal when they hold equal objects, so settings loaded from a file compare
    // equal to the ones that were saved.
    @Override
    public boolean equals(Object o) {
        return o instanceof Value<?> other && Objects.equals(value, other.value);
    }

    @Override
    public int hashCode() {
        // The hash follows the held object, so a list value's hash changes when the list is edited
        // in place.
        return Objects.hashCode(value);
    }
}
