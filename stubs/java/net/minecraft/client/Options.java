// Stand-in for the game's user options (only those the mod reads).
package net.minecraft.client;

public class Options {

    private final OptionInstance<Double> chatOpacity = new OptionInstance<>(1.0);

    public OptionInstance<Double> chatOpacity() {
        return chatOpacity;
    }
}
