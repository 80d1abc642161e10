/*
 * Builds the preferences window with two tabs: a General tab of three checkboxes and a shared
 * Network panel. The General panel builds its boxes, fills them from the application's
 * Preferences, and then listens for clicks. Each click marks the window as modified.
 * savePreferences writes the boxes back under the same keys that loadPreferences reads.
 */
package com.dalvara.lum.ui.frame;

import com.dalvara.base.Starter;
import com.dalvara.base.ui.layout.VerticalFlowLayout;
import com.dalvara.base.util.ui.frame.AbstractPreferencesFrame;
import com.dalvara.base.util.ui.panel.AbstractPreferencesTabPanel;
import com.dalvara.base.util.ui.panel.NetworkPreferencesTabPanel;

import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.SortedMap;
import java.util.prefs.Preferences;

import javax.swing.JCheckBox;
import javax.swing.UIManager;

public class PreferencesFrame extends AbstractPreferencesFrame {
	
	public PreferencesFrame() {
		super();
	}

	@Override
	protected void initTabs(SortedMap<ITab, AbstractPreferencesTabPanel> tabs) {
		tabs.put(Tab.GENERAL, getGeneralTab());
		// The shared network panel gets the preference key "checkForUpdatesOnStartup" and true as
		// its arguments.
		tabs.put(Tab.NETWORK, new NetworkPreferencesTabPanel(this, "checkForUpdatesOnStartup", true));
	}
	
	private AbstractPreferencesTabPanel getGeneralTab() {
		AbstractPreferencesTabPanel panel = new AbstractPreferencesTabPanel() {
			private JCheckBox showFileListOnStartupButton;
			private JCheckBox showFileListOnActivationButton;
			private JCheckBox clearListOnFileDropButton;
			
			{
				// The initializer runs after the superclass constructor, so the checkboxes exist
				// from here on.
				initUI();
			}
			
			private void initUI() {
				setLayout(new VerticalFlowLayout());
				Insets margin = UIManager.getInsets("CheckBox.margin");
				// Each box gets 10 pixels more than the look-and-feel top margin and a fixed left
				// margin of 10. A default top of 2 becomes 12. One Insets object is shared by all
				// three boxes.
				margin = new Insets(margin.top + 10, 10, margin.bottom, margin.right);
				
				showFileListOnStartupButton = new JCheckBox(Starter.getApplication().getLabel("ShowFileListOnStartup"));
				showFileListOnActivationButton = new JCheckBox(Starter.getApplication().getLabel("ShowFileListOnActivation"));
				clearListOnFileDropButton = new JCheckBox(Starter.getApplication().getLabel("ClearListOnFileDrop"));
				
				showFileListOnStartupButton.setMargin(margin);
				// The same inset is also given as the visual margin read by the Quaqua look and
				// feel.
				showFileListOnStartupButton.putClientProperty("Quaqua.Component.visualMargin", margin);
				showFileListOnActivationButton.setMargin(margin);
				showFileListOnActivationButton.putClientProperty("Quaqua.Component.visualMargin", margin);
				clearListOnFileDropButton.setMargin(margin);
				clearListOnFileDropButton.putClientProperty("Quaqua.Component.visualMargin", margin);
				
				add(showFileListOnStartupButton);
				add(showFileListOnActivationButton);
				add(clearListOnFileDropButton);
				
				ActionListener listener = new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// On Mac OS X this client property marks the window as having unsaved
						// changes.
						getRootPane().putClientProperty("Window.documentModified", Boolean.TRUE);
						checkFormularFields();
					}
				};			
				
				// Stored values are applied before the listeners are added; setSelected fires no
				// action event, so loading alone never marks the window modified.
				loadPreferences();

				showFileListOnStartupButton.addActionListener(listener);
				showFileListOnActivationButton.addActionListener(listener);
				clearListOnFileDropButton.addActionListener(listener);
				
				checkFormularFields();
			}
			
			private void checkFormularFields() {			
			}

			@Override
			public void savePreferences() {
				Preferences p = Starter.getApplication().getPreferences();
				
				// These keys must match the ones read in loadPreferences, or saved choices won't
				// come back.
				p.putBoolean("showFileListOnStartup", showFileListOnStartupButton.isSelected());
				p.putBoolean("showFileListOnActivation", showFileListOnActivationButton.isSelected());
				p.putBoolean("clearFileListOnFileDrop", clearListOnFileDropButton.isSelected());
			}

			@Override
			public void loadPreferences() {
				Preferences p = Starter.getApplication().getPreferences();

				// When a key is missing, the defaults are: show on startup on, show on activation
				// on, clear on drop off.
				showFileListOnStartupButton.setSelected(p.getBoolean("showFileListOnStartup", true));
				showFileListOnActivationButton.setSelected(p.getBoolean("showFileListOnActivation", true));
				clearListOnFileDropButton.setSelected(p.getBoolean("clearFileListOnFileDrop", false));
			}			
		};
		
		return panel;
	}
	
	/**
	 * Keys of the tab map passed to initTabs.
	 */
	protected static enum Tab implements ITab {
		GENERAL,
		NETWORK
	};	
}
