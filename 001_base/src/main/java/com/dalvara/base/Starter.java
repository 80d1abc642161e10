/*
 * Starts an AbstractApplication and keeps it in a static field so that getApplication can reach it
 * from anywhere. startApplication first loads logging settings and stores the instance. On
 * non-debug runs that are neither Windows nor OS X, it then claims a fixed local port to refuse a
 * second running copy. Finally it raises the saved startup counter and calls init before run.
 * getApplication returns null until startApplication has run, and the dialog classes depend on
 * that call having happened.
 */
package com.dalvara.base;

import com.dalvara.base.core.AbstractApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.BindException;
import java.net.ServerSocket;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;

public abstract class Starter {

	private static final Logger logger = Logger.getLogger(Starter.class
			.getName());

	private static ServerSocket socket;

	private static AbstractApplication appInstance;

	public static void startApplication(AbstractApplication appInstance) {
		// Logging is configured first so that the severe messages below already use the loaded
		// settings.
		initLogger();

		Starter.appInstance = appInstance;

		// Given the Platform values, the check runs only on LINUX or UNKNOWN.
		if (getApplication().isDebug() == false
				&& getApplication().getPlatform() != AbstractApplication.Platform.WINDOWS
				&& getApplication().getPlatform() != AbstractApplication.Platform.OS_X) {
			// check if application is already running
			try {
				// Binding succeeds for one process only; the socket stays referenced in a static
				// field and is not closed in this class, so the port remains taken while this JVM
				// runs.
				socket = new ServerSocket(39472);
			} catch (BindException e) {
				logger.log(Level.SEVERE,
						"Could not start application. Another instance is probably already running.");
				// A duplicate instance exits with status 0, while any other socket failure exits
				// with status 1.
				System.exit(0);
			} catch (IOException e) {
				logger.log(Level.SEVERE, "Could not start application!", e);
				System.exit(1);
			}
		}

		// increment and save application startup count
		int startupCount = getApplication().getPreferences().getInt(
				"applicationStartupCount", 0) + 1;
		// The counter is stored in the application's preference node; a stored 4 becomes 5, and a
		// missing entry becomes 1.
		getApplication().getPreferences().putInt(
				"applicationStartupCount", startupCount);

		// initialize the application
		getApplication().init();

		// run the main application logic
		getApplication().run();
	}

	private static void initLogger() {
		// load logging configuration if exists
		if (new File("logging.properties").exists()) {
			try {
				FileInputStream stream = new FileInputStream(
						"logging.properties");

				LogManager.getLogManager().readConfiguration(stream);

				stream.close();
			} catch (IOException e) {
				logger.log(Level.SEVERE, "Unable to load logging.properties!",
						e);
			}
		}
	}

	public static AbstractApplication getApplication() {
		return appInstance;
	}
}
