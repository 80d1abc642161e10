/*
 * Checks the state the program reaches once startProgram returns: the dialogs recorded during the
 * start, the startup count, the answers stored for the first-start questions, and the visible
 * Files window.
 */
package com.dalvara.lum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The start as MacStarter runs it.
 */
public class StartTest extends ProgramTestSupport {

	@BeforeClass
	public static void start() throws Exception {
		startProgram();
	}

	@Test
	public void fifthStartShowsFilesWindowAsksTheFirstStartQuestionsAndChecksForUpdates() throws Exception {
		// The order is fixed, and CheckForUpdates appears twice. The ask flags must now be false
		// and the chosen options true, so neither question is asked on the next start.
		assertEquals(Arrays.asList(application.getLabel("SendFeedback"), application.getLabel("CheckForUpdates"),
				application.getLabel("AnonymousKeySubmission"), application.getLabel("CheckForUpdates")), startDialogs);
		assertEquals(5, application.getApplicationStartupCount());
		assertFalse(application.getPreferences().getBoolean("askForOnlineUpdateOnStartup", true));
		assertFalse(application.getPreferences().getBoolean("askForAnonymousKeySubmission", true));
		assertTrue(application.getPreferences().getBoolean("checkForUpdatesOnStartup", false));
		assertTrue(application.getPreferences().getBoolean("submitAnonymousKey", false));
		// The window's state is read on the event thread, where Swing components are meant to be
		// queried.
		assertTrue(onEdt(new Callable<Boolean>() {
			public Boolean call() {
				return listWindow().isShowing() && listWindow().getTitle().equals("Files");
			}
		}));
	}
}
