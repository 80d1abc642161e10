// Stand-in for the OS X application host (com.apple.eawt.Application): the application menu,
// Dock and Finder events are typed on the console instead, and window activation stands in for
// the application coming to the front or going to the back.
package com.apple.eawt;

import java.awt.AWTEvent;
import java.awt.EventQueue;
import java.awt.KeyboardFocusManager;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JMenuBar;

public class Application {
	private static Application application;

	private final List<AppEventListener> listeners = new CopyOnWriteArrayList<AppEventListener>();
	private volatile AboutHandler aboutHandler;
	private volatile PreferencesHandler preferencesHandler;
	private volatile QuitHandler quitHandler;
	private volatile OpenFilesHandler openFilesHandler;
	private volatile JMenuBar defaultMenuBar;
	private volatile boolean aboutEnabled = true;
	private volatile boolean preferencesEnabled = true;
	// Only touched on the event thread.
	private boolean foreground;

	private Application() {
	}

	public static synchronized Application getApplication() {
		if (application == null) {
			application = new Application();
			application.startConsoleReader();
			application.startActivationTracker();
		}
		return application;
	}

	public void setAboutHandler(AboutHandler handler) {
		aboutHandler = handler;
	}

	public void setPreferencesHandler(PreferencesHandler handler) {
		preferencesHandler = handler;
	}

	public void setQuitHandler(QuitHandler handler) {
		quitHandler = handler;
	}

	public void setOpenFileHandler(OpenFilesHandler handler) {
		openFilesHandler = handler;
	}

	public void addAppEventListener(AppEventListener listener) {
		listeners.add(listener);
	}

	/**
	 * This only stores the bar, which is never shown, unlike OS X, where the default menu bar
	 * appears while no window is open.
	 */
	public void setDefaultMenuBar(JMenuBar menuBar) {
		defaultMenuBar = menuBar;
	}

	/**
	 * This flag only decides whether the console command about reaches the handler; unlike on OS
	 * X, no menu item is dimmed.
	 */
	public void setEnabledAboutMenu(boolean enabled) {
		aboutEnabled = enabled;
	}

	/**
	 * This flag only gates the console command preferences; unlike on OS X, no menu item is
	 * dimmed.
	 */
	public void setEnabledPreferencesMenu(boolean enabled) {
		preferencesEnabled = enabled;
	}

	public void handleCommand(String line) {
		String command = line.trim();
		if (command.length() == 0) {
			return;
		}
		if (command.equals("about")) {
			final AboutHandler handler = aboutHandler;
			if (!aboutEnabled || handler == null) {
				System.out.println("about is disabled");
				return;
			}
			EventQueue.invokeLater(new Runnable() {
				public void run() {
					raiseToForeground();
					handler.handleAbout(new AppEvent.AboutEvent());
				}
			});
		} else if (command.equals("preferences")) {
			final PreferencesHandler handler = preferencesHandler;
			if (!preferencesEnabled || handler == null) {
				System.out.println("preferences is disabled");
				return;
			}
			EventQueue.invokeLater(new Runnable() {
				public void run() {
					raiseToForeground();
					handler.handlePreferences(new AppEvent.PreferencesEvent());
				}
			});
		} else if (command.equals("quit")) {
			final QuitHandler handler = quitHandler;
			if (handler == null) {
				System.exit(0);
			}
			EventQueue.invokeLater(new Runnable() {
				public void run() {
					handler.handleQuitRequestWith(new AppEvent.QuitEvent(), new QuitResponse());
				}
			});
		} else if (command.startsWith("open ") && command.substring(5).trim().length() > 0) {
			final OpenFilesHandler handler = openFilesHandler;
			if (handler == null) {
				System.out.println("open is not handled");
				return;
			}
			List<File> files = new ArrayList<File>();
			// An open command carries a single file, while a real OS X open event can list several
			// files.
			files.add(new File(command.substring(5).trim()));
			final AppEvent.OpenFilesEvent event = new AppEvent.OpenFilesEvent(files);
			EventQueue.invokeLater(new Runnable() {
				public void run() {
					raiseToForeground();
					handler.openFiles(event);
				}
			});
		} else if (command.equals("reopen")) {
			EventQueue.invokeLater(new Runnable() {
				public void run() {
					raiseToForeground();
					for (AppEventListener listener : listeners) {
						if (listener instanceof AppReOpenedListener) {
							((AppReOpenedListener) listener).appReOpened(new AppEvent.AppReOpenedEvent());
						}
					}
				}
			});
		} else {
			System.out.println("usage: about | preferences | quit | open <path> | reopen");
		}
	}

	// A host event from the application menu, the Dock or the Finder brings the application to the
	// front first, as on OS X.
	private void raiseToForeground() {
		if (!foreground || noActiveWindow()) {
			foreground = true;
			fireForeground(true);
		}
	}

	private static boolean noActiveWindow() {
		Window active = KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
		return active == null || !active.isShowing();
	}

	private void fireForeground(boolean raised) {
		System.out.println(raised ? "Application raised to foreground" : "Application moved to background");
		for (AppEventListener listener : listeners) {
			if (listener instanceof AppForegroundListener) {
				AppForegroundListener foregroundListener = (AppForegroundListener) listener;
				if (raised) {
					foregroundListener.appRaisedToForeground(new AppEvent.AppForegroundEvent());
				} else {
					foregroundListener.appMovedToBackground(new AppEvent.AppForegroundEvent());
				}
			}
		}
	}

	private void startConsoleReader() {
		Thread reader = new Thread(new Runnable() {
			public void run() {
				BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
				try {
					String line;
					while ((line = in.readLine()) != null) {
						handleCommand(line.trim());
					}
				} catch (IOException e) {
					// End of the console: no more host events.
				}
			}
		}, "host-console");
		reader.setDaemon(true);
		reader.start();
	}

	private void startActivationTracker() {
		Toolkit.getDefaultToolkit().addAWTEventListener(new AWTEventListener() {
			public void eventDispatched(AWTEvent event) {
				if (!(event instanceof WindowEvent)) {
					return;
				}
				WindowEvent windowEvent = (WindowEvent) event;
				if (windowEvent.getID() == WindowEvent.WINDOW_ACTIVATED && windowEvent.getOppositeWindow() == null) {
					// Once the events in flight have run, so a window closed meanwhile is gone from
					// the program's lists; the activation of a window that is gone raises nothing.
					final Window window = windowEvent.getWindow();
					EventQueue.invokeLater(new Runnable() {
						public void run() {
							if (window.isShowing()) {
								raiseToForeground();
							}
						}
					});
				} else if (windowEvent.getID() == WindowEvent.WINDOW_DEACTIVATED && windowEvent.getOppositeWindow() == null
						|| windowEvent.getID() == WindowEvent.WINDOW_CLOSED) {
					// Once the events in flight have run: no active window left means the
					// application went to the back.
					EventQueue.invokeLater(new Runnable() {
						public void run() {
							if (foreground && noActiveWindow()) {
								foreground = false;
								fireForeground(false);
							}
						}
					});
				}
			}
		}, AWTEvent.WINDOW_EVENT_MASK);
	}
}
