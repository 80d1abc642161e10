/*
 * Registers the program's handlers with the OS X application host without linking to it: each
 * handler becomes a dynamic proxy of a host listener interface, and host methods are found by name
 * at run time. The host object is looked up once and cached; when the lookup fails, every later
 * call returns at once. A proxy forwards only its one event method to the given target method, so
 * several events can share one listener interface.
 */
package com.dalvara.base.ui.event;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JMenuBar;

/**
 * Bridges the program's handlers to the OS X application host (com.apple.eawt) by reflection, so
 * that this class loads where the host is absent; there it logs once and does nothing.
 */
public class OSXAdapter implements InvocationHandler {

	private static final Logger logger = Logger.getLogger(OSXAdapter.class.getName());

	private static final String HOST_PACKAGE = "com.apple.eawt.";

	/**
	 * Cached host object; stays null where the host is missing.
	 */
	private static Object application = null;

	/**
	 * Set after a failed lookup so the lookup and its log message happen only once.
	 */
	private static boolean hostMissing = false;

	private final String eventMethod;
	private final Object target;
	private final Method handler;

	private OSXAdapter(String eventMethod, Object target, Method handler) {
		this.eventMethod = eventMethod;
		this.target = target;
		this.handler = handler;
	}

	public static void setAboutHandler(Object target, Method handler) {
		setHandler("AboutHandler", "setAboutHandler", "handleAbout", target, handler);
	}

	public static void setPreferencesHandler(Object target, Method handler) {
		setHandler("PreferencesHandler", "setPreferencesHandler", "handlePreferences", target, handler);
	}

	public static void setQuitHandler(Object target, Method handler) {
		setHandler("QuitHandler", "setQuitHandler", "handleQuitRequestWith", target, handler);
	}

	/**
	 * The handler takes the path of each file the host asks to open.
	 */
	public static void setFileHandler(Object target, Method handler) {
		setHandler("OpenFilesHandler", "setOpenFileHandler", "openFiles", target, handler);
	}

	public static void setAppReOpenedHandler(Object target, Method handler) {
		setHandler("AppReOpenedListener", "addAppEventListener", "appReOpened", target, handler);
	}

	public static void setAppMovedToBackgroundHandler(Object target, Method handler) {
		setHandler("AppForegroundListener", "addAppEventListener", "appMovedToBackground", target, handler);
	}

	public static void setAppRaisedToForegroundHandler(Object target, Method handler) {
		setHandler("AppForegroundListener", "addAppEventListener", "appRaisedToForeground", target, handler);
	}

	public static void setDefaultMenuBar(JMenuBar menuBar) {
		callHost("setDefaultMenuBar", menuBar);
	}

	public static void setEnabledAboutMenu(boolean enabled) {
		callHost("setEnabledAboutMenu", enabled);
	}

	public static void setEnabledPreferencesMenu(boolean enabled) {
		callHost("setEnabledPreferencesMenu", enabled);
	}

	private static synchronized Object getApplication() {
		// Synchronized so that concurrent first calls perform one lookup; after a failure
		// hostMissing stops any retry.
		if (application == null && !hostMissing) {
			try {
				application = Class.forName(HOST_PACKAGE + "Application").getMethod("getApplication").invoke(null);
			} catch (Exception e) {
				hostMissing = true;
				logger.log(Level.INFO, "The OS X application host is not available, its events are not handled.");
			}
		}
		return application;
	}

	/**
	 * Builds a proxy implementing the host interface named by type and passes it to the host
	 * setter. Each call makes its own proxy, so the two AppForegroundListener registrations are
	 * separate listeners, each answering one of the interface's methods.
	 */
	private static void setHandler(String type, String setter, String eventMethod, Object target, Method handler) {
		if (getApplication() == null) {
			return;
		}
		try {
			Object proxy = Proxy.newProxyInstance(OSXAdapter.class.getClassLoader(),
					new Class<?>[] { Class.forName(HOST_PACKAGE + type) }, new OSXAdapter(eventMethod, target, handler));
			callHost(setter, proxy);
		} catch (ClassNotFoundException e) {
			logger.log(Level.WARNING, "Unable to register " + eventMethod + "!", e);
		}
	}

	/**
	 * Calls the host method of the given name that takes one argument.
	 */
	private static void callHost(String methodName, Object argument) {
		Object host = getApplication();
		if (host == null) {
			return;
		}
		try {
			// Matches by name and one parameter, not by parameter type, and invokes the first
			// public method found; a boolean argument arrives boxed and reflection unboxes it.
			for (Method method : host.getClass().getMethods()) {
				if (method.getName().equals(methodName) && method.getParameterTypes().length == 1) {
					method.invoke(host, argument);
					return;
				}
			}
		} catch (Exception e) {
			logger.log(Level.WARNING, "Unable to call " + methodName + "!", e);
		}
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		// equals, hashCode and toString of the proxy are answered by this adapter itself.
		if (method.getDeclaringClass() == Object.class) {
			return method.invoke(this, args);
		}
		// Other methods of a shared interface return null, so each proxy reacts to only its own
		// event.
		if (!method.getName().equals(eventMethod)) {
			return null;
		}
		// A handler taking one parameter gets each file of the event's getFiles list as a path
		// string, one call per file; other handlers are called without arguments.
		if (handler.getParameterTypes().length == 1) {
			for (Object file : (List<?>) args[0].getClass().getMethod("getFiles").invoke(args[0])) {
				handler.invoke(target, ((File) file).getPath());
			}
		} else {
			handler.invoke(target);
		}
		// Of the registered event methods, only handleQuitRequestWith receives two arguments; the
		// second is the host's quit response, which gets cancelQuit after the handler returns.
		if (args != null && args.length == 2) {
			// The quit handler exits itself when the program agrees to quit.
			args[1].getClass().getMethod("cancelQuit").invoke(args[1]);
		}
		return null;
	}
}
