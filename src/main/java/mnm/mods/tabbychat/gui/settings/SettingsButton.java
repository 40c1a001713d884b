package mnm.mods.tabbychat.gui.settings;

import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

/**
 * Plain vanilla button created from position, size, label and press handler.
 */
public class SettingsButton extends Button {

    public SettingsButton(int x, int y, int w, int h, Component label, OnPress onPress) {
        // All geometry and behaviour come from the vanilla builder.
        super(Button.builder(label, onPress).bounds(x, y, w, h));
    }
}
