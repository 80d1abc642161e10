package com.dalvara.base.util.system;

import at.jta.Key;
import at.jta.RegistryErrorException;
import at.jta.Regor;

import com.dalvara.base.Starter;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

/**
 * Provides autostart helper methods for supported operating systems.
 */
public class AutostartHelper {

	/**
	 * The logger for this class.
	 */
	private static final Logger logger = Logger.getLogger(AutostartHelper.class.getName());

	/**
	 * Adds the application to the autostart settings of the used operating system. To delete the entry, call
	 * <code>AutostartHelper.setAutostartEnabled(false)</code>.
	 * Currently, Windows and Mac OS X is supported.
	 * 
	 * @return True if the change was applied or if no changes were required, false if an error occurred.
	 */
	public static boolean setAutostartEnabled (boolean enabled) {
		// Without a resolvable application path there is nothing to register, so the method fails
		// before touching the OS settings.
		File appPath = getApplicationPath();
		if (appPath == null)
			return false;
		// The current state is read first. On OS X, a login item is added or deleted only when
		// this state differs from the requested one.
		boolean autostartIsEnabled = isAutostartEnabled();
		if (logger.isLoggable(Level.FINEST))
			logger.log(Level.FINEST, "Autostart check result: "+autostartIsEnabled+", should be enabled: "+enabled);
		switch (Starter.getApplication().getPlatform()) {
			case OS_X:
				if (enabled && !autostartIsEnabled) {
					try {
						String appPathText = appPath.getCanonicalPath();
						// Backslashes are doubled first, so the escapes added for the quotes are
						// not doubled again. For example, a path with a"b becomes a\"b inside the
						// AppleScript string literal.
						appPathText = appPathText.replace("\\", "\\\\").replace("\"", "\\\"").replace("'", "\\'");
						if (logger.isLoggable(Level.FINEST))
							logger.log(Level.FINEST, "Adding AutoLaunchedApplicationDictionary key ("+appPathText+") ...");
						ScriptEngine engine = new ScriptEngineManager().getEngineByName("AppleScript");
						// The new login item is appended at the end of the login item list and is
						// not hidden at launch.
						String result = (String)engine.eval("tell application \"System Events\" to make login item at end with properties {path:\""+appPathText+"\", hidden:false}");
						if (logger.isLoggable(Level.FINEST))
							logger.log(Level.FINEST, "Result: "+result);
					}
					catch (IOException e) {
						logger.log(Level.WARNING, "Failed to write AutoLaunchedApplicationDictionary!", e);
						return false;
					}
					catch (ScriptException e) {
						logger.log(Level.WARNING, "Failed to write AutoLaunchedApplicationDictionary!", e);
						return false;
					}
				}
				else if (!enabled && autostartIsEnabled) {
					try {
						logger.log(Level.FINEST, "Deleting AutoLaunchedApplicationDictionary key ...");
						ScriptEngine engine = new ScriptEngineManager().getEngineByName("AppleScript");
						// Deletion is by application name, not by path, so it only removes a login
						// item whose name equals the application name.
						String result = (String)engine.eval("tell application \"System Events\" to delete login item \""+Starter.getApplication().getApplicationName()+"\"");
						if (logger.isLoggable(Level.FINEST))
							logger.log(Level.FINEST, "Result: "+result);
					} catch (ScriptException e) {
						logger.log(Level.WARNING, "Failed to delete AutoLaunchedApplicationDictionary key!", e);
						return false;
					}
				}
				break;
			case WINDOWS:
				// On Windows an enable request always rewrites the entry. An existing entry is
				// first removed through a recursive disable call, whose result is ignored.
				if (enabled) {
					if (autostartIsEnabled)
						setAutostartEnabled(false);
					try {
						logger.log(Level.FINEST, "Adding registry key for autostart ...");
						Regor regor = new Regor();
						Key key = regor.openKey(Regor.HKEY_CURRENT_USER, "Software\\Microsoft\\Windows\\CurrentVersion\\Run");
						if (key != null) {
							try {
								regor.saveValue(key, Starter.getApplication().getApplicationName(), appPath.getCanonicalPath());
							}
							catch (IOException e) {
								logger.log(Level.WARNING, "Failed to write registry key for autostart!", e);
							}
							// The key is closed whether or not the value was written.
							regor.closeKey(key);
						}
						else
							logger.log(Level.WARNING, "Failed to write registry key for autostart!");
					}
					catch (RegistryErrorException e) {
						// Only a RegistryErrorException makes the Windows branch return false.
						logger.log(Level.WARNING, "Failed to write registry key for autostart!", e);
						return false;
					}
				}
				else if (!enabled && autostartIsEnabled) {
					try {
						logger.log(Level.FINEST, "Deleting registry key for autostart ...");
						Regor regor = new Regor();
						Key key = regor.openKey(Regor.HKEY_CURRENT_USER, "Software\\Microsoft\\Windows\\CurrentVersion\\Run");
						if (key != null) {
							regor.deleteEntry(key, Starter.getApplication().getApplicationName());
							regor.closeKey(key);
						}
						else
							logger.log(Level.WARNING, "Failed to delete registry key for autostart!");
					}
					catch (RegistryErrorException e) {
						logger.log(Level.WARNING, "Failed to delete registry key for autostart!", e);
						return false;
					}
				}
				break;
			// Platforms other than OS X and Windows are reported as failure.
			default:
				return false;
		}
		return true;
	}

	/**
	 * Checks for an existing entry in the autostart settings of the used operating system.
	 * Currently, Windows and Mac OS X is supported.
	 * 
	 * @return True if the entry dos exist.
	 */
	public static boolean isAutostartEnabled () {
		switch (Starter.getApplication().getPlatform()) {
			case OS_X:
				try {
					logger.log(Level.FINEST, "Checking whether autostart is already enabled...");
					ScriptEngine engine = new ScriptEngineManager().getEngineByName("AppleScript");
					String result = (String)engine.eval("tell application \"System Events\" to get properties of login item \""+Starter.getApplication().getApplicationName()+"\"");
					if (logger.isLoggable(Level.FINEST))
						logger.log(Level.FINEST, "Result: "+result);
					// Both the quoted application name and the literal 'ppth' must appear in the
					// returned properties text to count as enabled.
					return (result.indexOf("\""+Starter.getApplication().getApplicationName()+"\"") != -1 && result.indexOf("'ppth'") != -1);
				}
				catch (ScriptException e) {
					logger.log(Level.WARNING, "Failed to read AutoLaunchedApplicationDictionary!", e);
					return false;
				}
			case WINDOWS:
				try {
					Regor regor = new Regor();
					Key key = regor.openKey(Regor.HKEY_CURRENT_USER, "Software\\Microsoft\\Windows\\CurrentVersion\\Run");
					if (key == null)
						return false;
					List<String> list = regor.listValueNames(key);
					// The key is closed before the null check, so the early return does not leave
					// it open.
					regor.closeKey(key);
					if (list == null)
						return false;
					for (String name : list) {
						// The value name must match the application name exactly, including case.
						if (name.equals(Starter.getApplication().getApplicationName()))
							return true;
					}
				}
				catch (RegistryErrorException e) {
					logger.log(Level.WARNING, "Failed to read registry key for autostart!", e);
					return false;
				}
			// When the Windows loop finds no matching name, control falls through to here and
			// returns false.
			default:
				return false;
		}
	}

	/**
	 * Gets the path to the application (running application instance, not jar or web start), or null if the application path cannot be determined.
	 * <p>
	 * The following properties must be set on application launch to support this method for specific operating systems:<br>
	 * <dl>
	 * <dt>launch4j.exedir</dt><dd>Required for Windows exe installations.</dd>
	 * </dl>
	 * 
	 * @return The application path of the running instance, or null if the application is currently running as jar or if the jar path
	 * 		cannot be determined because e.g. web start is used.
	 */
	private static File getApplicationPath () {
		try {
			File appPath = null;
			File jarPath = null;
			// The Launch4j directory takes precedence over the code source. If it is set but the
			// exe is missing, the result is null with no fallback.
			if (System.getProperty("launch4j.exedir") != null) {
				// Executable was generated using Launch4j
				jarPath = new File(System.getProperty("launch4j.exedir") + File.separator + Starter.getApplication().getApplicationName() + ".exe");
				if (!jarPath.exists())
					return null;
			}
			else if (Starter.getApplication().getClass().getProtectionDomain().getCodeSource() != null) {
				// The code source can be null, which leaves jarPath null and yields null below.
				jarPath = new File(Starter.getApplication().getClass().getProtectionDomain().getCodeSource().getLocation().toURI());
			}
			if (jarPath == null)
				return null;
			String jarPathText = jarPath.getCanonicalPath();
			switch (Starter.getApplication().getPlatform()) {
				case OS_X:
					// The search includes the separators, so only a path segment named exactly
					// <name>.app matches.
					int appPathIndex = jarPathText.indexOf(File.separator+Starter.getApplication().getApplicationName()+".app" + File.separator);
					if (appPathIndex != -1)
						appPath = new File(jarPathText.substring(0, appPathIndex+Starter.getApplication().getApplicationName().length()+5));
					break;
				case WINDOWS:
					// The path is accepted only if it ends in <name>.exe; otherwise appPath stays
					// null.
					if (jarPathText.endsWith(File.separator + Starter.getApplication().getApplicationName() + ".exe"))
						appPath = jarPath;
					break;
				default:
					break;
			}
			if (logger.isLoggable(Level.FINEST)) {
				logger.log(Level.FINEST, "Determined jar path: " + jarPath);
				logger.log(Level.FINEST, "Determined application path: " + appPath);
			}
			// In debug mode the raw jar path is used even when it matched no bundle or exe
			// pattern.
			if (Starter.getApplication().isDebug())
				appPath = jarPath;
			return appPath;
		} catch (URISyntaxException e) {
			logger.log(Level.WARNING, "Failed to determine application path!", e);
		} catch (IOException e) {
			logger.log(Level.WARNING, "Failed to determine application path!", e);
		}
		// Reached only after a URI or IO failure while resolving the path.
		return null;
	}

}
