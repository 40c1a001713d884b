/*
 * Carries the GuiComponent that raised an action, fixed at construction.
 */
package mnm.mods.util.gui.events;

import mnm.mods.util.gui.GuiComponent;

public class ActionPerformedEvent {

	private final GuiComponent source;

	public ActionPerformedEvent(GuiComponent source) {
		super();
		this.source = source;
	}

	public GuiComponent getSource() {
		return source;
	}

}
