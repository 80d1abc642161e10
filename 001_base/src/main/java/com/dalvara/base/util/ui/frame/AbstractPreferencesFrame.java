/*
 * Abstract preferences window whose subclasses supply the tabs by filling a sorted map from tab
 * keys to panels in initTabs; the constructor calls it before building the UI. On OS X a
 * toolbar-style tab bar swaps panels into a single content panel; on other platforms a tabbed pane
 * is used, together with Save and Cancel buttons. The unsaved-changes flag is the root pane's
 * "Window.documentModified" client property: isDirty reads it, and saveChanges clears it after
 * each panel has saved. disableUI and enableUI switch the close operation between
 * DO_NOTHING_ON_CLOSE and DISPOSE_ON_CLOSE, and each close path checks this first, so the window
 * cannot close while disabled.
 */
package com.dalvara.base.util.ui.frame;

import com.explodingpixels.macwidgets.MacUtils;
import com.explodingpixels.macwidgets.PreferencesTabBar;
import com.explodingpixels.widgets.WindowUtils;
import com.dalvara.base.Starter;
import com.dalvara.base.core.AbstractApplication;
import com.dalvara.base.ui.dialog.JExtendedDialog;
import com.dalvara.base.ui.frame.AbstractApplicationWindow;
import com.dalvara.base.util.ui.panel.AbstractPreferencesTabPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;

public abstract class AbstractPreferencesFrame extends AbstractApplicationWindow {

	private JButton saveButton;
	private JButton cancelButton;

	private JPanel currentTab;
	private JPanel contentPanel;

	/**
	 * name() is used to build label keys and icon paths. Because keys go into a TreeMap with no
	 * comparator, implementations must also be Comparable (enums are); otherwise put throws a
	 * ClassCastException.
	 */
	protected interface ITab {
		String name();
	}

	/**
	 * Filled by initTabs. Key order sets the tab order and decides which tab the OS X bar marks as
	 * shown first.
	 */
	private SortedMap<ITab, AbstractPreferencesTabPanel> tabs = new TreeMap<ITab, AbstractPreferencesTabPanel>();

	public AbstractPreferencesFrame() {
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		// Escape is ignored while the UI is disabled. Otherwise the window closes when the user
		// confirms discarding changes or when nothing is dirty; the dialog is not shown when the
		// window is clean.
		setAllowEscapeToCloseWindow(true, new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (getDefaultCloseOperation() == WindowConstants.DO_NOTHING_ON_CLOSE) {
					return;
				}
				if (showDiscardChangesDialog() || !isDirty()) {
					dispose();
				}
			}
		});

		// initUI reads tabs, so the subclass must have filled the map before it runs.
		initTabs(tabs);
		initUI();
	}

	public void disableUI() {
		// Save and Cancel are only created on other platforms, so on OS X only the close operation
		// changes.
		if (Starter.getApplication().getPlatform() != AbstractApplication.Platform.OS_X) {
			cancelButton.setEnabled(false);
			saveButton.setEnabled(false);
		}
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
	}

	public void enableUI() {
		if (Starter.getApplication().getPlatform() != AbstractApplication.Platform.OS_X) {
			cancelButton.setEnabled(true);
			saveButton.setEnabled(true);
		}
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
	}

	private void initUI() {
		setTitle(Starter.getApplication().getLabel("Preferences"));
		setLayout(new BorderLayout());
		setResizable(false);

		if (Starter.getApplication().getPlatform() == AbstractApplication.Platform.OS_X) {
			MacUtils.makeWindowLeopardStyle(getRootPane());

			WindowUtils.createAndInstallRepaintWindowFocusListener(this);

			contentPanel = new JPanel();
			contentPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
			contentPanel.setLayout(new BorderLayout());
			contentPanel.setBackground(Color.WHITE);
			contentPanel.setOpaque(true);

			add(contentPanel, BorderLayout.CENTER);

			PreferencesTabBar preferencesTabBar = new PreferencesTabBar();
			add(preferencesTabBar.getComponent(), BorderLayout.NORTH);
			preferencesTabBar.installWindowDraggerOnWindow(this);

			boolean first = true;
			for (final ITab tab : tabs.keySet()) {
				// Capitalizes the tab name, so a key named "GENERAL" gives the label key
				// "PreferencesGeneral" and the icon "/resources/tab_general.png".
				String tabLabel = tab.name().substring(0, 1).toUpperCase() + tab.name().substring(1).toLowerCase();
				preferencesTabBar.addTab(Starter.getApplication().getLabel("Preferences" + tabLabel), new ImageIcon(
						this.getClass().getResource("/resources/tab_" + tab.name().toLowerCase() + ".png")),
						new ActionListener() {
							@Override
							public void actionPerformed(ActionEvent e) {
								switchToTab(tab);
							}
						});
				// Only the first tab in key order is marked as shown, selected by its label text.
				if (first) {
					first = false;
					preferencesTabBar.showTab(Starter.getApplication().getLabel("Preferences" + tabLabel));
				}
			}
		} else {
			setIconImage(new ImageIcon(this.getClass().getResource("/resources/preferences_window_icon_win.png"))
					.getImage());

			JTabbedPane tabbedPane = new JTabbedPane();
			tabbedPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

			for (ITab tab : tabs.keySet()) {
				String tabLabel = tab.name().substring(0, 1).toUpperCase() + tab.name().substring(1).toLowerCase();
				AbstractPreferencesTabPanel tabContent = tabs.get(tab);
				tabbedPane.addTab(getLabel("Preferences" + tabLabel), tabContent);
				tabContent.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
			}

			add(tabbedPane, BorderLayout.CENTER);

			JPanel buttonPanel = new JPanel();
			{
				saveButton = new JButton();
				saveButton.setText(Starter.getApplication().getLabel("Save"));
				saveButton.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						// Ignored while disabled. Otherwise every panel saves and the window
						// closes without asking.
						if (getDefaultCloseOperation() == WindowConstants.DO_NOTHING_ON_CLOSE) {
							return;
						}
						saveChanges();
						dispose();
					}
				});
				cancelButton = new JButton();
				cancelButton.setText(Starter.getApplication().getLabel("Cancel"));
				cancelButton.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						if (getDefaultCloseOperation() == WindowConstants.DO_NOTHING_ON_CLOSE) {
							return;
						}
						if (showDiscardChangesDialog() || !isDirty()) {
							dispose();
						}
					}
				});
				buttonPanel.add(cancelButton);
				buttonPanel.add(saveButton);
				// Pressing Enter in the window triggers Save.
				getRootPane().setDefaultButton(saveButton);
			}
			add(buttonPanel, BorderLayout.SOUTH);
		}

		setMinimumSize(new Dimension(500, 400));

		// A user close request from the window frame saves changes rather than discarding them,
		// unless the UI is disabled. dispose() does not fire windowClosing, so the button and
		// Escape paths do not reach this code.
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				if (getDefaultCloseOperation() == WindowConstants.DO_NOTHING_ON_CLOSE) {
					return;
				}
				saveChanges();
			}
		});

		pack();
	}

	protected abstract void initTabs(SortedMap<ITab, AbstractPreferencesTabPanel> tabs);

	/**
	 * Panels save in key order; the modified flag is then cleared, so isDirty returns false until
	 * something sets it again.
	 */
	public void saveChanges() {
		// Apply preferences to preferences object.
		for (AbstractPreferencesTabPanel panel : tabs.values()) {
			panel.savePreferences();
		}
		getRootPane().putClientProperty("Window.documentModified", Boolean.FALSE);
	}

	/**
	 * Replaces the panel shown in contentPanel, which exists only in the OS X layout, with the
	 * panel mapped to the given key.
	 */
	public void switchToTab(ITab tabContent) {
		if (currentTab != null) {
			contentPanel.remove(currentTab);
		}
		currentTab = tabs.get(tabContent);
		contentPanel.add(currentTab, BorderLayout.CENTER);
		if (currentTab != null) {
			// A TitledBorder with a null title draws the default frame without any caption.
			currentTab.setBorder(new TitledBorder((String) null));
		}
		// The panel is swapped into a showing window, so it must be laid out again.
		contentPanel.revalidate();
		contentPanel.repaint();
	}

	/**
	 * Returns true only when the window is dirty and the user picks OK; Cancel is preselected.
	 * Dismissing the dialog returns null and so counts as false. The result is compared with the
	 * OK label text.
	 */
	private boolean showDiscardChangesDialog() {
		String positiveButtonText = Starter.getApplication().getLabel("OK");

		if (isDirty()) {
			JExtendedDialog advancedDialog = new JExtendedDialog(Starter.getApplication().getLabel("DiscardChanges"),
					Starter.getApplication().getMessage("ReallyDiscardChanges"),
					JExtendedDialog.WARNING_MESSAGE);
			Object[] options = { Starter.getApplication().getLabel("OK"), Starter.getApplication().getLabel("Cancel") };
			advancedDialog.setOptions(options);
			advancedDialog.setInitialValue(options[1]);

			Object result = advancedDialog.showDialog(AbstractPreferencesFrame.this);

			if (result != null && result.equals(positiveButtonText)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * A missing property counts as clean; when present, it must hold a Boolean, because it is cast
	 * directly.
	 */
	public boolean isDirty() {
		return getRootPane().getClientProperty("Window.documentModified") != null ? ((Boolean) getRootPane()
				.getClientProperty("Window.documentModified")).booleanValue() : false;
	}
}
