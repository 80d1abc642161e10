package com.dalvara.base.util;

import com.dalvara.base.Starter;
import com.dalvara.base.core.AbstractApplication;
import com.dalvara.base.util.net.NetworkHandler;
import com.dalvara.base.util.ui.dialog.FeedbackDialog;

import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Window;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.Scanner;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

/**
 * Helpers shared by the programs: resources, feedback and the update check.
 */
public class ApplicationUtilities {

	private static final Logger logger = Logger.getLogger(ApplicationUtilities.class.getName());

	/**
	 * Returns a text resource of the class path, read as UTF-8.
	 */
	public static String getResourceAsString(String path) {
		InputStream in = ApplicationUtilities.class.getResourceAsStream(path);
		if (in == null) {
			logger.log(Level.WARNING, "Resource " + path + " not found!");
			return "";
		}
		Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
		try {
			return scanner.hasNext() ? scanner.next() : "";
		} finally {
			scanner.close();
		}
	}

	public static void sendFeedback(int article) {
		sendFeedback(null, article);
	}

	/**
	 * Shows the modal feedback dialog for the given article.
	 */
	public static void sendFeedback(Window owner, int article) {
		FeedbackDialog dialog = new FeedbackDialog(owner, Dialog.ModalityType.APPLICATION_MODAL, article);
		dialog.setLocationRelativeTo(owner);
		dialog.setVisible(true);
	}

	/**
	 * Asks the update service for the latest version, off the event thread. A newer version is
	 * offered for download; a manual check also reports that the program is up to date, and any
	 * failure.
	 */
	public static void checkForUpdates(final boolean manual, final boolean submitAnonymousKey) {
		Thread updateThread = new Thread(new Runnable() {
			public void run() {
				final AbstractApplication application = Starter.getApplication();
				try {
					final Properties answer = NetworkHandler.requestUpdateInformation(submitAnonymousKey);
					final String latestVersion = answer.getProperty("version");
					if (isNewerVersion(latestVersion, application.getApplicationVersion())) {
						EventQueue.invokeLater(new Runnable() {
							public void run() {
								if (JOptionPane.showConfirmDialog(null, application.getMessage("NewVersionAvailable",
										application.getApplicationName(), latestVersion), application
										.getLabel("CheckForUpdates"), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
									try {
										application.openURL(answer.getProperty("url"));
									} catch (IOException e) {
										logger.log(Level.WARNING, "Unable to open the download page!", e);
									}
								}
							}
						});
					} else if (manual) {
						showMessage(application.getMessage("NoNewVersionAvailable", application.getApplicationName(),
								String.valueOf(application.getApplicationVersion())));
					}
				} catch (IOException e) {
					logger.log(Level.INFO, "Update check failed!", e);
					if (manual) {
						showMessage(application.getMessage("UpdateCheckFailed", e.getMessage()));
					}
				}
			}
		});
		updateThread.setDaemon(true);
		updateThread.setName("UpdateCheckThread");
		updateThread.start();
	}

	/**
	 * Tells whether the announced version is newer than the running one; versions are numbers
	 * like the application's version.
	 */
	private static boolean isNewerVersion(String announcedVersion, double currentVersion) {
		try {
			return Double.parseDouble(announcedVersion.trim()) > currentVersion;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	private static void showMessage(final String message) {
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				JOptionPane.showMessageDialog(null, message, Starter.getApplication().getLabel("CheckForUpdates"),
						JOptionPane.INFORMATION_MESSAGE);
			}
		});
	}
}
