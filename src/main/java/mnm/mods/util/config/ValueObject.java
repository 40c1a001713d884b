package mnm.mods.util.config;

/**
 * Base of a group of settings. Subclasses declare their settings as public {@link Value} fields
 * initialised with {@link #value(Object)}; Gson reads and writes the group by reflection, so this
 * class keeps no state of its own.
 */
public abstract class ValueObject {

    /**
     * Each call makes a new Value, so two instances of a group never share a holder.
     */
    protected static <T> Value<T> value(T defaultValue) {
        return new Value<>(defaultValue);
    }
}
