/*
 * Runs the program in a separate JVM started from MacStarter. Its preferences are rooted in a
 * fresh folder under the user's home, and its network server URL points at port 1 on the loopback
 * address. The test waits for the foreground line on the merged output, types quit on the
 * program's standard input, and then checks the exit code and the preferences file the program
 * wrote.
 */
package com.dalvara.lum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * The program started as a user starts it quits on the host's "quit", saving its
 * preferences and window positions.
 */
public class QuitTest {

	@Test
	public void hostQuitSavesPreferencesAndWindowPositionsThenExits() throws Exception {
		File preferences = new File(System.getProperty("user.home"), "quit-prefs");
		// Clears any preferences left by an earlier run, so the startup count written below can
		// only come from this run.
		ProgramTestSupport.deleteRecursively(preferences);
		Process program = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
				System.getProperty("java.class.path"), "-Djava.util.prefs.userRoot=" + preferences,
				"-Dcom.dalvara.base.util.net.NetworkHandler.serverUrl=http://127.0.0.1:1", MacStarter.class.getName())
				.redirectErrorStream(true).start();
		try {
			BufferedReader output = new BufferedReader(new InputStreamReader(program.getInputStream(), "UTF-8"));
			String line;
			// The loop also stops at the end of the output, so a program that dies during the
			// start falls through to the exit assertions instead of hanging here.
			while ((line = output.readLine()) != null && !line.equals("Application raised to foreground")) {
			}
			OutputStream console = program.getOutputStream();
			console.write("quit\n".getBytes("UTF-8"));
			console.flush();
			// Drains the output until the stream closes, so the child never blocks on a full pipe
			// while it saves and exits.
			while (output.readLine() != null) {
			}
			assertTrue(program.waitFor(30, TimeUnit.SECONDS));
			assertEquals(0, program.exitValue());
		} finally {
			// If an assertion failed before the exit, this kills the child; after a normal exit it
			// has no effect.
			program.destroyForcibly();
		}
		String saved = new String(Files.readAllBytes(new File(preferences, ".java/.userPrefs/com/dalvara/Lock-UnMatic/prefs.xml")
				.toPath()), "UTF-8");
		// A count of 1 means the deleted folder was used and this single start was counted.
		assertTrue(saved.contains("\"applicationStartupCount\" value=\"1\""));
		assertTrue(saved.contains("\"window.FileListFrame_x\""));
	}
}
