/*
 * Binds one check box to a boolean preference: the constructor fills it from the stored value,
 * each click marks the owner window as modified, and savePreferences writes the box's state back
 * under the same key.
 */
package com.dalvara.base.util.ui.panel;

import com.dalvara.base.Starter;
import com.dalvara.base.ui.layout.VerticalFlowLayout;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.RootPaneContainer;

/**
 * The Network tab: one check box bound to the boolean preference of the given key.
 */
public class NetworkPreferencesTabPanel extends AbstractPreferencesTabPanel {

	private final String preferenceKey;
	private final boolean defaultValue;
	private final JCheckBox checkBox = new JCheckBox(Starter.getApplication().getLabel("CheckForUpdatesOnStartup"));

	/**
	 * The owner must be a RootPaneContainer such as a JFrame or JDialog, or the cast in the click
	 * handler fails when the box is clicked.
	 */
	public NetworkPreferencesTabPanel(final Window owner, String preferenceKey, boolean defaultValue) {
		this.preferenceKey = preferenceKey;
		this.defaultValue = defaultValue;
		setLayout(new VerticalFlowLayout());
		add(checkBox);
		checkBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				((RootPaneContainer) owner).getRootPane().putClientProperty("Window.documentModified", Boolean.TRUE);
			}
		});
		loadPreferences();
	}

	@Override
	public void savePreferences() {
		Starter.getApplication().getPreferences().putBoolean(preferenceKey, checkBox.isSelected());
	}

	@Override
	public void loadPreferences() {
		// When no value is stored under the key, defaultValue decides the state.
		checkBox.setSelected(Starter.getApplication().getPreferences().getBoolean(preferenceKey, defaultValue));
	}
}
