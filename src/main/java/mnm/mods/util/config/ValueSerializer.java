package mnm.mods.util.config;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Writes a {@link Value} as the object it holds, and reads it back with the type argument of the
 * field it sits in, so {@code Value<List<UserFilter>>} comes back as a list of filters rather than
 * of maps.
 */
public class ValueSerializer implements JsonSerializer<Value<?>>, JsonDeserializer<Value<?>> {

    @Override
    public JsonElement serialize(Value<?> src, Type typeOfSrc, JsonSerializationContext context) {
        Object held = src.get();
        if (held == null) {
            // A held null has no class to describe it, so it is written as JSON null.
            return JsonNull.INSTANCE;
        }
        Type type = heldType(typeOfSrc);
        // Without a usable type argument the runtime class is the best description of the value.
        return context.serialize(held, type != null ? type : held.getClass());
    }

    @Override
    public Value<?> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        Type type = heldType(typeOfT);
        // A field Value<List<UserFilter>> reads as List<UserFilter>. Without a type, Gson builds
        // plain maps, lists and doubles.
        return new Value<>(context.deserialize(json, type != null ? type : Object.class));
    }

    /** The T of a declared {@code Value<T>}, or null when the declaration does not name one. */
    private static Type heldType(Type valueType) {
        if (valueType instanceof ParameterizedType p) {
            // Index 0 is the only argument, since Value takes exactly one type parameter.
            Type arg = p.getActualTypeArguments()[0];
            // A type variable or wildcard cannot be instantiated by Gson.
            if (arg instanceof Class<?> || arg instanceof ParameterizedType) {
                return arg;
            }
        }
        return null;
    }
}
