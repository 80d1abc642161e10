package com.dalvara.base.core;

import com.dalvara.base.configuration.menuConfig.MenuConfiguration;
import com.dalvara.base.constants.AppConstants;
import com.dalvara.base.ui.UIManager;
import com.dalvara.base.ui.event.OSXAdapter;
import com.dalvara.base.util.ApplicationUtilities;

import java.awt.Desktop;
import java.awt.EventQueue;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.URISyntaxException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

/**
 * Base for each program. Subclasses supply the name, version, agent flag, run() and handleQuit();
 * Starter calls init() and then run().
 */
public abstract class AbstractApplication {

	private final Logger logger = Logger.getLogger(AbstractApplication.class
			.getName());

	/**
	 * The bundles are loaded when the instance is constructed, so a missing bundle makes the
	 * constructor throw MissingResourceException.
	 */
	private final ResourceBundle labelResources = ResourceBundle
			.getBundle("resources.localized.localizedStrings");

	private final ResourceBundle messageResources = ResourceBundle
			.getBundle("resources.localized.localizedMessages");

	private final ResourceBundle idResources = ResourceBundle
			.getBundle("resources.localized.IDs");

	private Platform platform = Platform.UNKNOWN;

	private UIManager uiManager = null;

	private boolean defaultMenuBarVisible = false;

	public UIManager getUIManager() {
		return uiManager;
	}

	/**
	 * 
	 * @return the current platform
	 */
	public Platform getPlatform() {
		return platform;
	}

	/**
	 * Sets the platform value.
	 * 
	 * @param platform
	 *            the platform
	 */
	public void setPlatform(Platform platform) {
		this.platform = platform;
	}

	public abstract boolean isAgent();

	/**
	 * Returns the ResourceBundle containing all labels and tooltips.
	 * 
	 * @return the ResourceBundle containing all labels and tooltips.
	 */
	public ResourceBundle getLabelResourceBundle() {
		return labelResources;
	}

	/**
	 * Returns the ResourceBundle containing all dialog messages.
	 * 
	 * @return the ResourceBundle containing all dialog messages.
	 */
	public ResourceBundle getMessageResourceBundle() {
		return messageResources;
	}

	/**
	 * Returns the ResourceBundle containing all id strings.
	 * 
	 * @return the ResourceBundle containing all id strings.
	 */
	public ResourceBundle getIDResourceBundle() {
		return idResources;
	}

	/**
	 * Returns the label of the given key. If the label can't be found, "#" +
	 * key + "#" will be returned.
	 * 
	 * @param key
	 *            the id of the label
	 * @return the label of the given key
	 */
	public String getLabel(String key) {
		// The null array skips MessageFormat, so quotes and braces in the stored text stay
		// literal. "It's" comes back unchanged, while with arguments MessageFormat would treat the
		// apostrophe as a quote.
		return getLabel(key, (Object[]) null);
	}

	/**
	 * Returns the label of the given key with the given arguments. If the
	 * label can't be found, "#" + key + "#" will be returned.
	 * 
	 * @param key
	 *            the id of the label
	 * @param arguments
	 *            the message format arguments
	 * @return the label of the given key with the given arguments
	 */
	public String getLabel(String key, Object... arguments) {
		try {
			String str = labelResources.getString(key);

			if (arguments != null) {
				str = MessageFormat.format(str, arguments);
			}

			return str;
		} catch (Exception e) {
			e.printStackTrace();
			// A missing key and a malformed pattern both end here. For example, the key "ok"
			// yields "#ok#".
			return "#" + key + "#";
		}
	}

	/**
	 * Returns the message of the given key. If the message can't be found,
	 * "#" + key + "#" will be returned.
	 * 
	 * @param key
	 *            the id of the message
	 * @return the message of the given key
	 */
	public String getMessage(String key) {
		return getMessage(key, (Object[]) null);
	}

	/**
	 * Returns the message of the given key with the given arguments. If the
	 * message can't be found, "#" + key + "#" will be returned.
	 * 
	 * @param key
	 *            the id of the message
	 * @param arguments
	 *            the message format arguments
	 * @return the message of the given key with the given arguments
	 */
	public String getMessage(String key, Object... arguments) {
		try {
			String str = messageResources.getString(key);

			if (arguments != null) {
				str = MessageFormat.format(str, arguments);
			}

			return str;
		} catch (Exception e) {
			e.printStackTrace();
			return "#" + key + "#";
		}
	}

	/**
	 * Returns the ID of the given key.
	 * 
	 * @param key
	 *            the id of the message
	 * @return the ID of the given key
	 */
	public String getID(String key) {
		// Unlike getLabel and getMessage, this has no fallback and throws MissingResourceException
		// for an unknown key.
		return idResources.getString(key);
	}

	/**
	 * Returns the applications preference object.
	 * 
	 * @return the applications preference object.
	 */
	public Preferences getPreferences() {
		// Whitespace is stripped from the name, so "My App" maps to the node "com/dalvara/MyApp".
		// The node is created if it does not exist.
		return Preferences.userRoot().node(
				AppConstants.APPLICATION_PREFERENCES_NAME_PREFIX
						+ getApplicationName().replaceAll("\\s", ""));
	}

	/**
	 * Returns the global preference object shared by all applications.
	 * 
	 * @return the global preference object.
	 */
	public Preferences getGlobalPreferences() {
		// Any application whose name, with whitespace removed, is "application" shares this node.
		return Preferences.userRoot().node(
				AppConstants.APPLICATION_PREFERENCES_NAME_PREFIX + "application");
	}

	/**
	 * Opens the given URL in the systems default web browser, or mailto links
	 * in the default mail client.
	 * 
	 * @param url
	 *            the url to open
	 * @return true if the URL could be opened, otherwise false.
	 * @throws IOException
	 *             if the URL could not be loaded
	 */
	public boolean openURL(String url) throws IOException {
		// When Desktop is unsupported, this returns false without trying. A URL that does not
		// parse throws MalformedURLException, which is an IOException, instead of returning false.
		if (Desktop.isDesktopSupported()) {
			try {
				if (url.startsWith("mailto:")) {
					Desktop.getDesktop().mail(new URL(url).toURI());
				} else {
					Desktop.getDesktop().browse(new URL(url).toURI());
				}

				return true;
			} catch (URISyntaxException e) {
				logger.log(Level.INFO, "Could not open url \"" + url + "\"!", e);
			}
		}

		return false;
	}

	public abstract String getApplicationName();

	public abstract double getApplicationVersion();

	public int getApplicationStartupCount() {
		return getPreferences().getInt("applicationStartupCount", 0);
	}

	public boolean isDebug() {
		// The comparison ignores case, so "TRUE" enables debug mode. An absent property means
		// false.
		return System.getProperty("com.dalvara.base.core.Application.isDebug",
				"false").toLowerCase().equals("true");
	}

	/**
	 * Initializes all application related objects.
	 */
	public void init() {
		try {
			// invokeAndWait blocks until the runnable finishes and throws an Error if called on
			// the event dispatch thread. Failures are only printed, and uiManager may then still
			// be null.
			EventQueue.invokeAndWait(new Runnable() {
				@Override
				public void run() {
					// An existing UIManager is kept, so calling init() again does not replace it.
					if (uiManager == null) {
						uiManager = new UIManager(new MenuConfiguration());
					}

					if (getPlatform() == Platform.OS_X) {
						try {
							// The handlers are found by name among public methods, so renaming
							// them breaks this lookup silently. Reflection still dispatches to
							// subclass overrides.
							OSXAdapter.setAppReOpenedHandler(
									AbstractApplication.this,
									AbstractApplication.class
											.getMethod("handleAppReOpen"));
							OSXAdapter
									.setAppMovedToBackgroundHandler(
											AbstractApplication.this,
											AbstractApplication.class
													.getMethod("handleAppMovedToBackground"));
							OSXAdapter
									.setAppRaisedToForegroundHandler(
											AbstractApplication.this,
											AbstractApplication.class
													.getMethod("handleAppRaisedToForeground"));

							OSXAdapter.setFileHandler(AbstractApplication.this,
									AbstractApplication.class.getMethod(
											"handleOpenFile", String.class));
						} catch (SecurityException e) {
							e.printStackTrace();
						} catch (NoSuchMethodException e) {
							e.printStackTrace();
						}
					}
				}
			});
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}

	/**
	 * This is the main application method, which should be implemented for each
	 * different program.
	 */
	public abstract void run();

	/**
	 * Called when the application shows the about window.
	 */
	public void handleAbout() {
	}

	/**
	 * Called when the application was asked to quit.
	 * 
	 * @return true if the application should be closed, otherwise false
	 */
	public abstract boolean handleQuit();

	/**
	 * Called when the application was asked to reopen.
	 */
	public void handleAppReOpen() {
	}

	/**
	 * Called when a file was asked to be opened.
	 * 
	 * @param filePath
	 *            the path of the file to open
	 */
	public void handleOpenFile(String filePath) {
	}

	/**
	 * Called when the application was raised to the foreground.
	 */
	public void handleAppRaisedToForeground() {
		// set default menu bar
		if (defaultMenuBarVisible == false) {
			// The flag is never cleared, so the default menu bar is refreshed only on the first
			// raise to the foreground.
			defaultMenuBarVisible = true;

			EventQueue.invokeLater(new Runnable() {

				@Override
				public void run() {
					getUIManager().refreshDefaultMenuBar();
				}
			});

		}
	}

	/**
	 * Called when the application was moved to the background.
	 */
	public void handleAppMovedToBackground() {
	}

	public void handleUpdateCheck() {
		// This passes the stored "submitAnonymousKey" preference, which is false when unset.
		ApplicationUtilities.checkForUpdates(true, getPreferences().getBoolean(
				"submitAnonymousKey", false));
	}

	public void handleWindowClose() {
		// These window handlers require init() to have created the UI manager.
		uiManager.closeCurrentWindow();
	}

	public void handleMinimizeWindow() {
		uiManager.minimizeCurrentWindow();
	}

	public void handleZoomWindow() {
		uiManager.zoomCurrentWindow();
	}

	public void handleShowNextWindow() {
		uiManager.showNextWindow();
	}

	public void flushPreferences() {
		try {
			// A BackingStoreException from the first flush skips the global flush.
			getPreferences().flush();
			getGlobalPreferences().flush();
		} catch (BackingStoreException e) {
			logger.log(Level.WARNING, "Could not save preferences!", e);
		}
	}

	public enum Platform {
		OS_X, WINDOWS, LINUX, UNKNOWN;
	}

}
