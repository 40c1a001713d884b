// Stand-in for the game's key mapping (a named, bindable key that counts its presses until consumed).
package net.minecraft.client;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import com.mojang.blaze3d.platform.InputConstants;

public class KeyMapping {

    /** Every mapping made; the game registers them on construction. */
    private static final List<KeyMapping> ALL = new CopyOnWriteArrayList<>();

    private final String name;
    private final String category;
    private final InputConstants.Key key;
    private final BooleanSupplier context;
    private int clickCount;

    public KeyMapping(String name, InputConstants.Type type, int keyCode, String category) {
        this(() -> true, name, type.getOrCreate(keyCode), category);
    }

    public KeyMapping(String name, net.minecraftforge.client.settings.IKeyConflictContext context,
                      InputConstants.Key key, String category) {
        this(context::isActive, name, key, category);
    }

    public KeyMapping(String name, net.neoforged.neoforge.client.settings.IKeyConflictContext context,
                      InputConstants.Key key, String category) {
        this(context::isActive, name, key, category);
    }

    private KeyMapping(BooleanSupplier context, String name, InputConstants.Key key, String category) {
        this.name = name;
        this.context = context;
        this.key = key;
        this.category = category;
        ALL.add(this);
    }

    /** A key press reaching the game with no screen open: every mapping on that key whose context is active counts it. */
    static void click(int keyCode) {
        // Every matching mapping counts here; the game keeps one mapping per key in a map, so only
        // that one counts the press.
        for (KeyMapping mapping : ALL) {
            if (mapping.key.getValue() == keyCode && mapping.context.getAsBoolean()) {
                synchronized (mapping) {
                    mapping.clickCount++;
                }
            }
        }
    }

    /** Takes one counted press; false when none is left. */
    public synchronized boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    public String getName() {
        return name;
    }

    public String getCategory() {
        return category;
    }

    public InputConstants.Key getKey() {
        return key;
    }
}
