package com.dalvara.lum;

import com.dalvara.base.ui.UIManager;
import com.dalvara.base.util.ui.dialog.FeedbackDialog;
import com.dalvara.base.util.net.NetworkHandler;
import com.dalvara.lum.core.LockUnMaticApplication;
import com.dalvara.lum.ui.frame.FileListFrame;
import com.sun.net.httpserver.HttpServer;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.MenuElement;

import stubs.service.UpdateService;

/**
 * Starts the program once per test run, as MacStarter does, against the update service stand-in
 * announcing version 1.6, and answers the start dialogs; helpers to drive its windows.
 */
public abstract class ProgramTestSupport {

	protected static LockUnMaticApplication application;
	protected static File feedbackFile;
	protected static String newerServiceUrl;
	/** The start dialogs seen, in order: their titles. */
	protected static final List<String> startDialogs = new ArrayList<String>();

	protected static synchronized void startProgram() throws Exception {
		if (application != null) {
			return;
		}
		deleteRecursively(new File(System.getProperty("java.util.prefs.userRoot")));
		deleteRecursively(new File(System.getProperty("user.home")));
		new File(System.getProperty("user.home")).mkdirs();
		Preferences.userRoot().node("com/dalvara/Lock-UnMatic").putInt("applicationStartupCount", 4);
		feedbackFile = new File(System.getProperty("user.home"), "feedback.txt");
		newerServiceUrl = startService("1.6");
		System.setProperty(NetworkHandler.class.getName() + ".serverUrl", newerServiceUrl);
		MacStarter.main(new String[0]);
		application = LockUnMaticApplication.getInstance();

		Window feedback = waitForWindow(FeedbackDialog.class.getName(), null);
		startDialogs.add(((FeedbackDialog) feedback).getTitle());
		press(feedback, application.getLabel("Cancel"));
		startDialogs.add(answer(application.getMessage("EnableUpdateCheckOnStartup", "Lock-UnMatic"), "Yes"));
		startDialogs.add(answer(application.getMessage("EnableAnonymousKeySubmission", "Lock-UnMatic"), "Yes"));
		startDialogs.add(answer(application.getMessage("NewVersionAvailable", "Lock-UnMatic", "1.6"), "No"));
	}

	protected static String startService(String latestVersion) throws IOException {
		HttpServer server = UpdateService.start(0, latestVersion, "http://127.0.0.1/download", feedbackFile);
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/**
	 * Waits for the option pane with the given message, presses the button and returns the title.
	 */
	protected static String answer(String message, String button) throws Exception {
		Window dialog = waitForWindow(null, message);
		String title = ((java.awt.Dialog) dialog).getTitle();
		press(dialog, button);
		return title;
	}

	/**
	 * Waits up to 15 s for a showing window of the given class name whose option pane, if a
	 * message is given, shows that message.
	 */
	protected static Window waitForWindow(final String className, final String message) throws Exception {
		for (int i = 0; i < 300; i++) {
			Window found = onEdt(new Callable<Window>() {
				public Window call() {
					for (Window window : Window.getWindows()) {
						if (window.isShowing() && (className == null || window.getClass().getName().equals(className))
								&& (message == null || message.equals(optionMessage(window)))) {
							return window;
						}
					}
					return null;
				}
			});
			if (found != null) {
				return found;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("No window " + className + " " + message);
	}

	protected static String optionMessage(Window window) {
		List<JOptionPane> panes = find(window, JOptionPane.class);
		return panes.isEmpty() ? null : String.valueOf(panes.get(0).getMessage());
	}

	/** Presses the button with the given text later on the event thread. */
	protected static void press(Container container, String text) throws Exception {
		for (final AbstractButton button : find(container, AbstractButton.class)) {
			if (text.equals(button.getText())) {
				later(new Runnable() {
					public void run() {
						button.doClick(0);
					}
				});
				return;
			}
		}
		throw new AssertionError("No button " + text);
	}

	/**
	 * Chooses the menu item with the given id in the window's menu bar once it is enabled, later on
	 * the event thread.
	 */
	protected static void clickMenu(JFrame frame, String id) throws Exception {
		final JMenuItem item = menuItem(frame, id);
		waitFor(id + " enabled", new Callable<Boolean>() {
			public Boolean call() {
				return item.isEnabled();
			}
		});
		later(new Runnable() {
			public void run() {
				item.doClick(0);
			}
		});
		idle();
	}

	protected static JMenuItem menuItem(JFrame frame, String id) {
		JMenuItem item = findMenuItem(frame.getJMenuBar(), id);
		if (item == null) {
			throw new AssertionError("No menu item " + id);
		}
		return item;
	}

	private static JMenuItem findMenuItem(MenuElement element, String id) {
		if (element instanceof JMenuItem && id.equals(((JMenuItem) element).getName())) {
			return (JMenuItem) element;
		}
		for (MenuElement child : element.getSubElements()) {
			JMenuItem item = findMenuItem(child, id);
			if (item != null) {
				return item;
			}
		}
		return null;
	}

	/** Closes every window of the program, and any dialog. */
	protected static void closeAllWindows() throws Exception {
		onEdt(new Callable<Void>() {
			public Void call() {
				for (Window window : Window.getWindows()) {
					try {
						window.dispose();
					} catch (IllegalArgumentException e) {
						// The X11 peer may fail to restore a window's owner while modal dialogs
						// close; the window is disposed all the same.
					}
				}
				return null;
			}
		});
		idle();
	}

	/** Shows the list window as the Window menu's "Files" item does. */
	protected static void showListWindow() throws Exception {
		later(new Runnable() {
			public void run() {
				application.showFileListWindow();
			}
		});
		idle();
	}

	/** Waits until the browser stand-in was asked to open the address. */
	protected static void waitForBrowser(final String address) throws Exception {
		final File history = new File(System.getProperty("user.home"), ".browser-history");
		waitFor("the browser opening " + address, new Callable<Boolean>() {
			public Boolean call() throws IOException {
				return history.exists() && java.nio.file.Files.readAllLines(history.toPath()).contains(address);
			}
		});
	}

	protected static UIManager uiManager() {
		return application.getUIManager();
	}

	protected static FileListFrame listWindow() {
		return uiManager().getLastRegisteredApplicationWindow(FileListFrame.class);
	}

	protected static JTable table(FileListFrame frame) {
		return find(frame, JTable.class).get(0);
	}

	protected static <T> List<T> find(Component component, Class<T> type) {
		List<T> found = new ArrayList<T>();
		if (type.isInstance(component)) {
			found.add(type.cast(component));
		}
		if (component instanceof Container) {
			for (Component child : ((Container) component).getComponents()) {
				found.addAll(find(child, type));
			}
		}
		return found;
	}

	/** Polls the condition on the event thread for up to 20 s. */
	protected static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 400; i++) {
			if (onEdt(condition)) {
				return;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("Timed out waiting for " + what);
	}

	protected static <T> T onEdt(final Callable<T> callable) throws Exception {
		final AtomicReference<T> result = new AtomicReference<T>();
		final AtomicReference<Exception> failure = new AtomicReference<Exception>();
		EventQueue.invokeAndWait(new Runnable() {
			public void run() {
				try {
					result.set(callable.call());
				} catch (Exception e) {
					failure.set(e);
				}
			}
		});
		if (failure.get() != null) {
			throw failure.get();
		}
		return result.get();
	}

	protected static void later(Runnable runnable) {
		EventQueue.invokeLater(runnable);
	}

	/** Waits until the events queued so far have run. */
	protected static void idle() throws Exception {
		Thread.sleep(100);
		EventQueue.invokeAndWait(new Runnable() {
			public void run() {
			}
		});
	}

	protected static void deleteRecursively(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteRecursively(child);
			}
		}
		file.delete();
	}
}
