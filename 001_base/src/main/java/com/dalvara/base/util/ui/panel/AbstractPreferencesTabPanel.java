package com.dalvara.base.util.ui.panel;

import javax.swing.JPanel;

/**
 * One tab of a preferences window.
 */
public abstract class AbstractPreferencesTabPanel extends JPanel {

	/**
	 * Writes the tab's settings to the preferences.
	 */
	public abstract void savePreferences();

	/**
	 * Shows the stored preferences in the tab.
	 */
	public abstract void loadPreferences();
}
