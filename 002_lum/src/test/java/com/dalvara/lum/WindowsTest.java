/*
 * Exercises windows through their menus, through host commands sent to
 * Application.getApplication(), and through key presses. It covers new and cycled list windows,
 * the Window menu's items, menu bars rebuilt per platform, saved positions and column widths, the
 * Preferences and About windows, Escape handling, autostart and accelerators. One program runs for
 * the whole class and each test begins with every window closed, so no test can rely on another's
 * windows. Swing state is changed and read through onEdt or later, and results that arrive through
 * events are polled with waitFor rather than asserted at once.
 */
package com.dalvara.lum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.apple.eawt.Application;
import com.dalvara.base.core.AbstractApplication;
import com.dalvara.base.ui.frame.AbstractApplicationWindow;
import com.dalvara.base.ui.menu.JWindowMenuCheckBoxMenuItem;
import com.dalvara.base.util.system.AutostartHelper;
import com.dalvara.base.util.ui.frame.AboutBoxFrame;
import com.dalvara.lum.constants.PrefConstants;
import com.dalvara.lum.ui.frame.FileListFrame;
import com.dalvara.lum.ui.frame.PreferencesFrame;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Windows, their menus, and the host's events.
 */
public class WindowsTest extends ProgramTestSupport {

	@BeforeClass
	public static void start() throws Exception {
		startProgram();
	}

	@Before
	public void closeWindows() throws Exception {
		// Also guarantees the reopen test starts with no list window.
		closeAllWindows();
	}

	@Test
	public void newWindowOpensAnotherListWindowOffsetBy20Pixels() throws Exception {
		showListWindow();
		final FileListFrame first = listWindow();
		clickMenu(first, "menu.file.newWindow");
		// The test expects listWindow to return the newly opened frame. That frame sits 20 pixels
		// right of and below the first, so a first window at (100, 80) gives (120, 100).
		FileListFrame second = listWindow();
		assertTrue(second != first && second.isShowing());
		assertEquals(first.getX() + 20, second.getX());
		assertEquals(first.getY() + 20, second.getY());
	}

	@Test
	public void windowMenuListsTheWindowsAndActsOnTheFrontOne() throws Exception {
		showListWindow();
		final FileListFrame first = listWindow();
		clickMenu(first, "menu.file.newWindow");
		final FileListFrame second = listWindow();
		// Read on the event thread, where window events rebuild the Window menus.
		List<JWindowMenuCheckBoxMenuItem> items = onEdt(new Callable<List<JWindowMenuCheckBoxMenuItem>>() {
			public List<JWindowMenuCheckBoxMenuItem> call() {
				return windowItems(second);
			}
		});
		// Only the two window items count; the menu's fixed commands carry no window, and
		// windowItems drops them.
		assertEquals(2, items.size());
		// The item of the first window brings it to the front.
		final JWindowMenuCheckBoxMenuItem firstItem = items.get(0);
		assertEquals(first, firstItem.getWindow());
		// The click is queued with later instead of being run through onEdt, and the window switch
		// it starts is then polled for.
		later(new Runnable() {
			public void run() {
				firstItem.doClick(0);
			}
		});
		waitFor("the first window in front", new Callable<Boolean>() {
			public Boolean call() {
				// The check mark must follow the front window in the second window's menu as well,
				// so each Window menu is kept in step.
				return uiManager().getFrontmostWindow() == first && windowItems(second).get(0).isSelected();
			}
		});
		// With two windows, Next Window from the first brings the second to the front.
		clickMenu(first, "menu.window.nextWindow");
		waitFor("the second window in front", new Callable<Boolean>() {
			public Boolean call() {
				return uiManager().getFrontmostWindow() == second;
			}
		});
		clickMenu(second, "menu.window.zoomWindow");
		waitFor("the zoomed window", new Callable<Boolean>() {
			public Boolean call() {
				// Both maximized bits must be set; a window zoomed in only one direction fails.
				return (second.getExtendedState() & java.awt.Frame.MAXIMIZED_BOTH) == java.awt.Frame.MAXIMIZED_BOTH;
			}
		});
		clickMenu(second, "menu.file.closeWindow");
		waitFor("one window left", new Callable<Boolean>() {
			public Boolean call() {
				// Closing must dispose the window and remove its item from the menu of the window
				// that remains.
				return !second.isDisplayable() && windowItems(first).size() == 1;
			}
		});
		// A modal dialog blocks the menus.
		clickMenu(first, "menu.help.feedback");
		Window feedback = waitForWindow("com.dalvara.base.util.ui.dialog.FeedbackDialog", null);
		waitFor("the menus blocked", new Callable<Boolean>() {
			public Boolean call() {
				// While the modal feedback dialog shows, both a fixed Window command and a window
				// item must be disabled.
				return !menuItem(first, "menu.window.minimizeWindow").isEnabled() && !windowItems(first).get(0).isEnabled();
			}
		});
		press(feedback, application.getLabel("Cancel"));
		waitFor("the menus enabled again", new Callable<Boolean>() {
			public Boolean call() {
				return windowItems(first).get(0).isEnabled();
			}
		});
		later(new Runnable() {
			public void run() {
				windowItems(first).get(0).doClick(0);
			}
		});
		waitFor("the first window in front", new Callable<Boolean>() {
			public Boolean call() {
				return uiManager().getFrontmostWindow() == first;
			}
		});
		clickMenu(first, "menu.window.minimizeWindow");
		waitFor("the minimized window marked", new Callable<Boolean>() {
			public Boolean call() {
				// A minimized window's item is marked with a diamond (U+25C6) and a space before
				// its title.
				return (first.getExtendedState() & java.awt.Frame.ICONIFIED) != 0
						&& windowItems(first).get(0).getText().equals("\u25c6 " + first.getTitle());
			}
		});
		later(new Runnable() {
			public void run() {
				windowItems(first).get(0).doClick(0);
			}
		});
		// Choosing a minimized window's item must restore it as well as bring it to the front.
		waitFor("the minimized window back in front", new Callable<Boolean>() {
			public Boolean call() {
				return (first.getExtendedState() & java.awt.Frame.ICONIFIED) == 0 && uiManager().getFrontmostWindow() == first;
			}
		});
	}

	@Test
	public void updatingAllMenusRebuildsEachBarAsConfigured() throws Exception {
		showListWindow();
		final FileListFrame frame = listWindow();
		// These are the expected OS X menus in bar order, each written as menu name, colon, first
		// item name, the same way barMenus writes them.
		String menus = "menu.file:menu.file.newWindow menu.show:menu.show.allFilesInUse menu.options:menu.options.adminMode"
				+ " menu.window:menu.window.minimizeWindow menu.help:menu.help.checkForUpdates";
		// A bar that lost a menu gets all of them back.
		onEdt(new Callable<Void>() {
			public Void call() {
				// Removes the last menu, Help, so the update has to put it back.
				frame.getJMenuBar().remove(frame.getJMenuBar().getMenuCount() - 1);
				uiManager().updateAllMenus();
				return null;
			}
		});
		assertEquals(menus, barMenus(frame));
		// Elsewhere than on OS X the APPLICATION menu stands first in the bar, and every menu keeps
		// its own entries when updated again.
		try {
			onEdt(new Callable<Void>() {
				public Void call() {
					// Two updates in a row check that rebuilding an existing bar still gives the
					// same menus and first items.
					application.setPlatform(AbstractApplication.Platform.WINDOWS);
					uiManager().updateAllMenus();
					uiManager().updateAllMenus();
					return null;
				}
			});
			assertEquals("menu.application:menu.application.about " + menus, barMenus(frame));
		} finally {
			// OS X is restored even when the assertion fails, so later tests see the OS X bar.
			onEdt(new Callable<Void>() {
				public Void call() {
					application.setPlatform(AbstractApplication.Platform.OS_X);
					uiManager().updateAllMenus();
					return null;
				}
			});
		}
		assertEquals(menus, barMenus(frame));
	}

	@Test
	public void windowPositionsAreRestoredAndColumnWidthsKept() throws Exception {
		showListWindow();
		onEdt(new Callable<Void>() {
			public Void call() {
				listWindow().setLocation(123, 45);
				// The moved location is saved before dispose, and the next showListWindow is
				// expected to open the frame there.
				uiManager().saveWindowPositions();
				listWindow().dispose();
				return null;
			}
		});
		showListWindow();
		assertEquals(123, listWindow().getX());
		assertEquals(45, listWindow().getY());
		onEdt(new Callable<Void>() {
			public Void call() {
				// Both the preferred and the current width are set. The stored value is polled
				// because it is not expected to be written at once.
				table(listWindow()).getColumnModel().getColumn(0).setPreferredWidth(321);
				table(listWindow()).getColumnModel().getColumn(0).setWidth(321);
				return null;
			}
		});
		waitFor("the stored column width", new Callable<Boolean>() {
			public Boolean call() {
				return application.getPreferences().getInt("column_width.0", 0) == 321;
			}
		});
	}

	@Test
	public void reopenShowsTheListWindowWhenThatPreferenceIsOn() throws Exception {
		assertEquals(null, listWindow());
		// handleCommand only queues the reopen on the event thread, so the window is polled for.
		Application.getApplication().handleCommand("reopen");
		waitFor("the list window", new Callable<Boolean>() {
			public Boolean call() {
				return listWindow() != null && listWindow().isShowing();
			}
		});
	}

	@Test
	public void preferencesAreSavedOnCloseAndEscapeDiscardsAfterConfirmation() throws Exception {
		Application.getApplication().handleCommand("preferences");
		PreferencesFrame frame = (PreferencesFrame) waitForWindow(PreferencesFrame.class.getName(), null);
		// Boxes are found by their label text; checkBox returns null when no box has that text.
		final JCheckBox clearOnDrop = checkBox(frame, application.getLabel("ClearListOnFileDrop"));
		assertFalse(clearOnDrop.isSelected());
		onEdt(new Callable<Void>() {
			public Void call() {
				clearOnDrop.doClick(0);
				return null;
			}
		});
		// Escape with an unsaved change raises a confirmation sheet, and confirming with OK
		// discards the change, so the stored value stays false.
		pressEscape(frame);
		press(waitForWindow("ch.randelshofer.quaqua.JSheet", application.getMessage("ReallyDiscardChanges")),
				application.getLabel("OK"));
		waitFor("the closed preferences", new Callable<Boolean>() {
			public Boolean call() {
				return !uiManager().hasRegisteredApplicationWindow(PreferencesFrame.class);
			}
		});
		assertFalse(application.getPreferences().getBoolean("clearFileListOnFileDrop", false));

		Application.getApplication().handleCommand("preferences");
		final PreferencesFrame again = (PreferencesFrame) waitForWindow(PreferencesFrame.class.getName(), null);
		// Pressing the tab label switches tabs, and the test polls until checkBox finds the
		// Network tab's box.
		press(again, application.getLabel("PreferencesNetwork"));
		waitFor("the Network tab", new Callable<Boolean>() {
			public Boolean call() {
				return checkBox(again, application.getLabel("CheckForUpdatesOnStartup")) != null;
			}
		});
		assertTrue(checkBox(again, application.getLabel("CheckForUpdatesOnStartup")).isSelected());
		// Closing the window saves, under the key the start reads.
		onEdt(new Callable<Void>() {
			public Void call() {
				checkBox(again, application.getLabel("CheckForUpdatesOnStartup")).doClick(0);
				// Dispatching WINDOW_CLOSING runs the frame's close handling on the event thread,
				// as a click on the close button would.
				again.dispatchEvent(new java.awt.event.WindowEvent(again, java.awt.event.WindowEvent.WINDOW_CLOSING));
				return null;
			}
		});
		// Reading with a default of true means only a stored false can pass. The value is then set
		// back to true for the tests that follow.
		assertFalse(application.getPreferences().getBoolean(PrefConstants.CHECK_FOR_UPDATES_ON_STARTUP, true));
		application.getPreferences().putBoolean(PrefConstants.CHECK_FOR_UPDATES_ON_STARTUP, true);
	}

	@Test
	public void aboutShowsNameVersionAndNoticeWithTheYear() throws Exception {
		Application.getApplication().handleCommand("about");
		AboutBoxFrame about = (AboutBoxFrame) waitForWindow(AboutBoxFrame.class.getName(), null);
		List<String> labels = new ArrayList<String>();
		for (JLabel label : find(about, JLabel.class)) {
			labels.add(label.getText());
		}
		assertTrue(labels.contains("Lock-UnMatic"));
		assertTrue(labels.contains(application.getLabel("Version") + " 1.5"));
		String notice = find(about, JTextPane.class).get(0).getText();
		// The notice must show the current year with its ${YEAR} placeholder replaced.
		assertTrue(notice.contains(String.valueOf(Calendar.getInstance().get(Calendar.YEAR))));
		assertFalse(notice.contains("${YEAR}"));
		// Both buttons show below the menu bar that registering added.
		assertTrue(about.getContentPane().getHeight() >= about.getContentPane().getPreferredSize().height);
		press(about, application.getLabel("VisitWebsite"));
		waitForBrowser(application.getLabel("HomepageURL"));
		press(about, application.getLabel("SendFeedback"));
		// Send Feedback must open the feedback dialog, which is cancelled so that no modal dialog
		// remains.
		press(waitForWindow("com.dalvara.base.util.ui.dialog.FeedbackDialog", null), application.getLabel("Cancel"));
	}

	@Test
	public void escapeWithAMenuOpenClosesOnlyTheMenu() throws Exception {
		// A list window in front first, so the About window is the only one the desktop maps.
		showListWindow();
		waitFor("the active list window", new Callable<Boolean>() {
			public Boolean call() {
				return listWindow().isActive();
			}
		});
		Application.getApplication().handleCommand("about");
		final AboutBoxFrame about = (AboutBoxFrame) waitForWindow(AboutBoxFrame.class.getName(), null);
		final JMenu menu = about.getJMenuBar().getMenu(0);
		waitFor("the active About window", new Callable<Boolean>() {
			public Boolean call() {
				return about.isActive();
			}
		});
		later(new Runnable() {
			public void run() {
				menu.doClick(0);
			}
		});
		waitFor("the open menu", new Callable<Boolean>() {
			public Boolean call() {
				return menu.isPopupMenuVisible();
			}
		});
		// Unlike pressEscape, a real key press through Robot lets the open menu handle Escape
		// first.
		java.awt.Robot robot = new java.awt.Robot();
		robot.keyPress(KeyEvent.VK_ESCAPE);
		robot.keyRelease(KeyEvent.VK_ESCAPE);
		waitFor("the closed menu", new Callable<Boolean>() {
			public Boolean call() {
				return !menu.isPopupMenuVisible();
			}
		});
		// Lets the events of the first Escape finish, so that a window close it triggered would
		// already show before the assertion.
		idle();
		assertTrue(about.isShowing());
		robot.keyPress(KeyEvent.VK_ESCAPE);
		robot.keyRelease(KeyEvent.VK_ESCAPE);
		waitFor("the closed About window", new Callable<Boolean>() {
			public Boolean call() {
				return !about.isDisplayable();
			}
		});
	}

	@Test
	public void autostartAddsAndRemovesTheLoginItemOfTheApplicationFolder() throws Exception {
		// Autostart must be off at the start. Each setAutostartEnabled call must report success
		// and be reflected by isAutostartEnabled.
		assertFalse(AutostartHelper.isAutostartEnabled());
		assertTrue(AutostartHelper.setAutostartEnabled(true));
		assertTrue(AutostartHelper.isAutostartEnabled());
		assertTrue(AutostartHelper.setAutostartEnabled(false));
		assertFalse(AutostartHelper.isAutostartEnabled());
	}

	@Test
	public void menuAcceleratorsUseTheMenuShortcutKey() throws Exception {
		showListWindow();
		// The shortcut mask is Command on OS X and Control elsewhere, so the expected strokes
		// follow the platform the test runs on.
		int shortcut = java.awt.Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();
		assertEquals(KeyStroke.getKeyStroke(KeyEvent.VK_N, shortcut), menuItem(listWindow(), "menu.file.newWindow")
				.getAccelerator());
		assertEquals(KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE, shortcut | InputEvent.SHIFT_MASK), menuItem(
				listWindow(), "menu.file.clear").getAccelerator());
		assertEquals(KeyStroke.getKeyStroke(KeyEvent.VK_F6, shortcut), menuItem(listWindow(), "menu.window.nextWindow")
				.getAccelerator());
	}

	// ---- helpers ----

	/** The bar's menus, each as its name and the name of its first item. */
	private static String barMenus(final FileListFrame frame) throws Exception {
		// The bar is read on the event thread, and entries are joined by single spaces so the
		// result compares exactly to the expected string.
		return onEdt(new Callable<String>() {
			public String call() {
				String menus = "";
				for (int i = 0; i < frame.getJMenuBar().getMenuCount(); i++) {
					JMenu menu = frame.getJMenuBar().getMenu(i);
					menus += (i > 0 ? " " : "") + menu.getName() + ":" + menu.getItem(0).getName();
				}
				return menus;
			}
		});
	}

	private static List<JWindowMenuCheckBoxMenuItem> windowItems(AbstractApplicationWindow window) {
		// Index 3 is taken to be the Window menu, after File, Show and Options, which holds only
		// while no application menu leads the bar, as on OS X.
		JMenu menu = (JMenu) window.getJMenuBar().getComponent(3);
		List<JWindowMenuCheckBoxMenuItem> items = new ArrayList<JWindowMenuCheckBoxMenuItem>();
		for (Component item : menu.getMenuComponents()) {
			if (item instanceof JWindowMenuCheckBoxMenuItem && ((JWindowMenuCheckBoxMenuItem) item).getWindow() != null) {
				items.add((JWindowMenuCheckBoxMenuItem) item);
			}
		}
		return items;
	}

	private static JCheckBox checkBox(Window window, String text) {
		for (JCheckBox box : find(window, JCheckBox.class)) {
			// Returns the first box whose text equals the label, or null.
			if (text.equals(box.getText())) {
				return box;
			}
		}
		return null;
	}

	private static void pressEscape(final Window window) throws Exception {
		later(new Runnable() {
			public void run() {
				KeyStroke escape = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
				javax.swing.JRootPane root = ((javax.swing.RootPaneContainer) window).getRootPane();
				// Runs the action bound to Escape in the root pane's focused-window map, as a key
				// press would, without needing keyboard focus. A window with no Escape binding
				// makes this throw a NullPointerException.
				root.getActionMap().get(root.getInputMap(javax.swing.JComponent.WHEN_IN_FOCUSED_WINDOW).get(escape))
						.actionPerformed(null);
			}
		});
	}
}
