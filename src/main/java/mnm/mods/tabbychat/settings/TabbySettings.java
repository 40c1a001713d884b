/*
 * Root settings object with general, advanced and keybind sections, stored as JSON at
 * tabbychat/tabbychat.json under the config root; load creates the file from defaults when absent.
 */
package mnm.mods.tabbychat.settings;

import java.io.File;

public class TabbySettings extends AbstractSettingsFile {

	public GeneralSettings general = new GeneralSettings();
	public AdvancedSettings advanced = new AdvancedSettings();
	public KeybindSettings keybinds = new KeybindSettings();

	@Override
	protected String getRelativePath() {
		return "tabbychat/tabbychat.json";
	}

	public static TabbySettings load(File configRoot) {
		return loadInto(new TabbySettings(), configRoot);
	}

	public void save(File configRoot) {
		AbstractSettingsFile.save(this, configRoot);
	}

}
