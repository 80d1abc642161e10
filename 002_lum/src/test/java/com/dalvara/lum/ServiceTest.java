/*
 * Drives the Help menu of the running program against local HTTP services. The update check runs
 * against a service reporting version 1.6, then one reporting 1.5, then a closed port. Feedback is
 * sent with no name, then to a closed port, then accepted, and the stored line is checked. The
 * tests choose the service by setting the system property SERVER_URL. The @After hook puts the
 * newer service back, so every test starts from the same address. All tests share one program
 * started in @BeforeClass.
 */
package com.dalvara.lum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalvara.base.util.net.NetworkHandler;
import com.dalvara.base.util.ui.dialog.FeedbackDialog;

import java.awt.Window;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.JTextField;
import javax.swing.JTextPane;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Feedback and the update check against the service stand-in, and the donation page.
 */
public class ServiceTest extends ProgramTestSupport {

	/**
	 * This is the same property key QuitTest passes to its child JVM with -D.
	 */
	private static final String SERVER_URL = NetworkHandler.class.getName() + ".serverUrl";

	@BeforeClass
	public static void start() throws Exception {
		startProgram();
		showListWindow();
	}

	@After
	public void useTheNewerService() {
		System.setProperty(SERVER_URL, newerServiceUrl);
	}

	@Test
	public void manualUpdateCheckOffersTheNewerVersionReportsUpToDateAndFailures() throws Exception {
		clickMenu(listWindow(), "menu.help.checkForUpdates");
		// The 1.6 prompt shows that the running version counts as older, and answering Yes is
		// expected to open the download page.
		answer(application.getMessage("NewVersionAvailable", "Lock-UnMatic", "1.6"), "Yes");
		waitForBrowser("http://127.0.0.1/download");
		// A service reporting 1.5 matches the version the About test expects, so the check must
		// answer that no update is available.
		System.setProperty(SERVER_URL, startService("1.5"));
		clickMenu(listWindow(), "menu.help.checkForUpdates");
		answer(application.getMessage("NoNewVersionAvailable", "Lock-UnMatic", "1.5"), "OK");
		System.setProperty(SERVER_URL, unreachableUrl());
		clickMenu(listWindow(), "menu.help.checkForUpdates");
		// The failure text carries detail after its fixed part, so only its start is compared.
		// Formatting it with an empty argument and trimming it gives that prefix.
		waitFor("the failure message", new Callable<Boolean>() {
			public Boolean call() {
				for (Window window : Window.getWindows()) {
					String message = window.isShowing() ? optionMessage(window) : null;
					if (message != null && message.startsWith(application.getMessage("UpdateCheckFailed", "").trim())) {
						return true;
					}
				}
				return false;
			}
		});
		// Dismisses every showing window that optionMessage finds a message in, so no modal dialog
		// is left for the next test.
		for (Window window : Window.getWindows()) {
			if (window.isShowing() && optionMessage(window) != null) {
				press(window, "OK");
			}
		}
	}

	@Test
	public void feedbackIsStoredWithTheKeyOrRefusedOrReportedUnreachable() throws Exception {
		// Resets the flag so the final assertTrue can only pass if this run set it.
		application.getPreferences().putBoolean("feedbackSent", false);
		clickMenu(listWindow(), "menu.help.feedback");
		FeedbackDialog dialog = (FeedbackDialog) waitForWindow(FeedbackDialog.class.getName(), null);
		// Without a name the service refuses and the dialog stays open.
		fill(dialog, "", "Works well");
		press(dialog, application.getLabel("Send"));
		// This refusal text is compared literally rather than through getMessage, so it must match
		// the program's wording exactly.
		answer("Please enter your name and a comment.", "OK");
		assertTrue(dialog.isShowing());
		// Unreachable service.
		System.setProperty(SERVER_URL, unreachableUrl());
		fill(dialog, "Ann", "Works well");
		press(dialog, application.getLabel("Send"));
		answer(application.getMessage("FeedbackError"), "OK");
		// A send that failed must leave feedbackSent false.
		assertFalse(application.getPreferences().getBoolean("feedbackSent", false));
		// Accepted, with the anonymous key the user agreed to at the start.
		System.setProperty(SERVER_URL, newerServiceUrl);
		// The test waits until the comment pane is enabled again after the failed send before it
		// presses Send a second time.
		waitFor("the send button", enabled(dialog));
		press(dialog, application.getLabel("Send"));
		answer(application.getMessage("ThanksForFeedback"), "OK");
		assertTrue(application.getPreferences().getBoolean("feedbackSent", false));
		List<String> stored = Files.readAllLines(feedbackFile.toPath());
		// The last stored line is the latest request. Its fields are URL-encoded, so the space in
		// "Works well" appears as "+".
		String last = stored.get(stored.size() - 1);
		assertTrue(last.contains("name=Ann") && last.contains("comment=Works+well"));
		// If no anonymousKey is stored, the expected text becomes key=none.
		assertTrue(last.contains("key=" + application.getGlobalPreferences().get("anonymousKey", "none")));
	}

	@Test
	public void donateOpensTheDonationPage() throws Exception {
		clickMenu(listWindow(), "menu.help.donate");
		waitForBrowser(application.getLabel("DonateURL"));
	}

	private static Callable<Boolean> enabled(final FeedbackDialog dialog) {
		return new Callable<Boolean>() {
			public Boolean call() {
				// Index 2 is the comment pane, in the order listed in fill.
				return find(dialog, JTextPane.class).get(2).isEnabled();
			}
		};
	}

	private static void fill(final FeedbackDialog dialog, final String name, final String comment) throws Exception {
		waitFor("the form", enabled(dialog));
		onEdt(new Callable<Void>() {
			public Void call() {
				find(dialog, JTextField.class).get(0).setText(name);
				// The text panes: the introduction, the privacy notice, the comment.
				find(dialog, JTextPane.class).get(2).setText(comment);
				return null;
			}
		});
	}

	/**
	 * Binds an ephemeral port and closes it at once, so connections to it are refused for as long
	 * as nothing else binds that port.
	 */
	private static String unreachableUrl() throws Exception {
		ServerSocket socket = new ServerSocket(0);
		int port = socket.getLocalPort();
		socket.close();
		return "http://127.0.0.1:" + port;
	}
}
