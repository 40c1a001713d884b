// Stand-in for the game's cycling button: each click steps to the next value (Shift: previous) and shows "label: value".
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class CycleButton<T> extends AbstractButton {

    private final Component name;
    private final List<T> values;
    private final Function<T, Component> valueStringifier;
    private final OnValueChange<T> onValueChange;
    private int index;

    private CycleButton(int x, int y, int width, int height, Component name, List<T> values, int index,
                        Function<T, Component> valueStringifier, OnValueChange<T> onValueChange) {
        super(x, y, width, height, Component.empty());
        this.name = name;
        this.values = values;
        this.index = index;
        this.valueStringifier = valueStringifier;
        this.onValueChange = onValueChange;
        updateMessage();
    }

    public static Builder<Boolean> onOffBuilder(boolean initialValue) {
        return new Builder<Boolean>(b -> Component.translatable(b ? "options.on" : "options.off"))
                .withValues(Boolean.TRUE, Boolean.FALSE)
                .withInitialValue(initialValue);
    }

    public static <T> Builder<T> builder(Function<T, Component> valueStringifier) {
        return new Builder<>(valueStringifier);
    }

    public T getValue() {
        return values.get(index);
    }

    /**
     * Only a press steps the value in this stub. The game's cycle button also steps through its
     * values on a mouse scroll, but here scrolling falls to the inherited handler, which returns
     * false.
     */
    @Override
    public void onPress() {
        index = Math.floorMod(index + (Screen.hasShiftDown() ? -1 : 1), values.size());
        updateMessage();
        onValueChange.onValueChange(this, getValue());
    }

    private void updateMessage() {
        setMessage(Component.translatable("options.generic_value", name, valueStringifier.apply(getValue())));
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
        defaultButtonNarrationText(output);
    }

    @FunctionalInterface
    public interface OnValueChange<T> {
        void onValueChange(CycleButton<T> cycleButton, T value);
    }

    public static class Builder<T> {
        private final Function<T, Component> valueStringifier;
        private final List<T> values = new ArrayList<>();
        private T initialValue;

        public Builder(Function<T, Component> valueStringifier) {
            this.valueStringifier = valueStringifier;
        }

        @SafeVarargs
        public final Builder<T> withValues(T... values) {
            this.values.clear();
            for (T value : values) this.values.add(value);
            return this;
        }

        public Builder<T> withInitialValue(T initialValue) {
            this.initialValue = initialValue;
            return this;
        }

        public CycleButton<T> create(int x, int y, int width, int height, Component name, OnValueChange<T> onValueChange) {
            if (values.isEmpty()) throw new IllegalStateException("No values for cycle button");
            int index = Math.max(0, values.indexOf(initialValue));
            return new CycleButton<>(x, y, width, height, name, List.copyOf(values), index, valueStringifier,
                    onValueChange);
        }
    }
}
