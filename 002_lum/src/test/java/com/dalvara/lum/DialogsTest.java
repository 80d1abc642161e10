/*
 * Drives the base library's dialogs inside the running program and checks what they return. Each
 * dialog is shown from a FutureTask queued on the event thread, while the test thread waits for
 * the sheet window, presses a button or sets the file chooser, and then reads the result from the
 * future.
 */
package com.dalvara.lum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dalvara.base.ui.dialog.JExtendedDialog;
import com.dalvara.base.ui.dialog.JExtendedOpenDialog;
import com.dalvara.base.ui.dialog.JExtendedSaveDialog;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

import javax.swing.JFileChooser;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The base library's dialogs, shown as sheets of a window on OS X.
 */
public class DialogsTest extends ProgramTestSupport {

	@BeforeClass
	public static void start() throws Exception {
		startProgram();
		showListWindow();
	}

	@Test
	public void sheetsReturnTheChosenOptionAndTheChosenFile() throws Exception {
		Future<Object> option = showLater(new Callable<Object>() {
			public Object call() {
				JExtendedDialog dialog = new JExtendedDialog("Title", "Which one?", JExtendedDialog.QUESTION_MESSAGE);
				dialog.setOptions(new Object[] { "One", "Two" });
				return dialog.showDialog(listWindow());
			}
		});
		// The option is pressed by its text, and the dialog is expected to return that option
		// object itself.
		press(waitForWindow("ch.randelshofer.quaqua.JSheet", "Which one?"), "Two");
		assertEquals("Two", option.get());

		final File target = new File(System.getProperty("user.home"), "saved.txt");
		Future<Object> saved = showLater(new Callable<Object>() {
			public Object call() {
				return new JExtendedSaveDialog("Save").showSaveDialog(listWindow());
			}
		});
		choose(target);
		assertEquals(target, saved.get());
	}

	@Test
	public void aSheetShownAgainReturnsOnlyWhatThatCallChose() throws Exception {
		// Created up front so the open dialog is given a file that exists.
		final File target = new File(System.getProperty("user.home"), "opened.txt");
		target.createNewFile();
		final JExtendedOpenDialog open = new JExtendedOpenDialog("Open");
		final JExtendedSaveDialog save = new JExtendedSaveDialog("Save");
		Callable<Object> openOne = new Callable<Object>() {
			public Object call() {
				return open.showOpenDialog(listWindow());
			}
		};
		Callable<Object> saveOne = new Callable<Object>() {
			public Object call() {
				return save.showSaveDialog(listWindow());
			}
		};
		// Each dialog object is shown twice, first approved and then cancelled, so the cancelled
		// second showing must return null and not the file chosen before.
		for (Callable<Object> dialog : Arrays.asList(openOne, saveOne)) {
			Future<Object> chosen = showLater(dialog);
			choose(target);
			assertEquals(target, chosen.get());
			Future<Object> cancelled = showLater(dialog);
			choose(null);
			assertNull(cancelled.get());
		}
	}

	/** Approves the file in the file chooser sheet, or cancels it when the file is null. */
	private static void choose(final File file) throws Exception {
		// The chooser is looked up from the test thread, while the approve or cancel is queued on
		// the event thread.
		final JFileChooser chooser = find(waitForWindow("ch.randelshofer.quaqua.JSheet", null), JFileChooser.class).get(0);
		later(new Runnable() {
			public void run() {
				if (file == null) {
					chooser.cancelSelection();
				} else {
					chooser.setSelectedFile(file);
					chooser.approveSelection();
				}
			}
		});
	}

	/**
	 * Wrapping the dialog in a FutureTask lets the showing call run and return on the event thread
	 * while the test thread waits on get() for its value.
	 */
	private static Future<Object> showLater(Callable<Object> dialog) {
		FutureTask<Object> task = new FutureTask<Object>(dialog);
		later(task);
		return task;
	}
}
