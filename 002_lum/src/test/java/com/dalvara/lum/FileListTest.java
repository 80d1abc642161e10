/*
 * Exercises the list window end to end. Each test builds files in a fresh folder under the home
 * directory and feeds them in through menus, the chooser sheet, host open commands, drag and drop
 * or importFiles. It then polls the table model and rendered cells from the event thread until the
 * expected rows appear. Files are held open by child sleep processes and locked with chattr, and
 * the holders are ended and the flags cleared after every test. Helpers find rows by file name, so
 * names must be unique within a test.
 */
package com.dalvara.lum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.apple.eawt.Application;
import com.dalvara.lum.data.FileInfo;
import com.dalvara.lum.data.FileTableModel;
import com.dalvara.lum.ui.frame.FileListFrame;

import java.awt.Window;
import java.awt.event.InputEvent;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTable;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The list window's actions, through its menus, toolbar and the host.
 */
public class FileListTest extends ProgramTestSupport {

	/**
	 * Reassigned before each test, and again by the Desktop and Trash test, so file() and the
	 * cleanup in stopHolders work on the current test's folder.
	 */
	private static File folder;
	private FileListFrame frame;
	/**
	 * Processes keeping files open; held() and one test add to it, and stopHolders ends them.
	 */
	private final List<Process> holders = new ArrayList<Process>();

	@BeforeClass
	public static void start() throws Exception {
		startProgram();
	}

	@Before
	public void clearList() throws Exception {
		// System.nanoTime keeps the folder name unique, so one test's files do not collide with
		// another's.
		folder = new File(System.getProperty("user.home"), "files" + System.nanoTime());
		showListWindow();
		frame = listWindow();
		// The list may still hold rows from an earlier test; Clear List empties it, and
		// waitForRows with no names waits for zero rows.
		press(frame, application.getLabel("ClearList"));
		waitForRows();
	}

	@After
	public void stopHolders() throws Exception {
		for (Process holder : holders) {
			// destroyForcibly followed by waitFor makes sure each holder has exited before the
			// next test looks for holders.
			holder.destroyForcibly().waitFor();
		}
		// Removes the immutable flag, recursively, from anything immutable() locked, so those
		// files can be written and deleted again.
		Runtime.getRuntime().exec(new String[] { "chattr", "-R", "-i", folder.getPath() }).waitFor();
	}

	@Test
	public void addFilesAndFoldersThroughTheChooserWithoutDuplicates() throws Exception {
		File a = file("a.txt");
		file("sub/b.txt");
		file("sub/deeper/c.txt");
		clickMenu(frame, "menu.file.add");
		final JFileChooser chooser = find(waitForWindow("ch.randelshofer.quaqua.JSheet", null), JFileChooser.class).get(0);
		// The folder and a.txt are chosen together; a.txt also lies inside the folder, and the
		// three expected rows show it is listed once.
		chooser.setSelectedFiles(new File[] { folder, a });
		later(new Runnable() {
			public void run() {
				chooser.approveSelection();
			}
		});
		waitForRows("a.txt", "b.txt", "c.txt");
	}

	@Test
	public void importStopsAtTheCapWithAWarning() throws Exception {
		// The bounds 0 to 6000 inclusive create 6001 files, one more than the 6000 rows expected
		// once the import stops.
		for (int i = 0; i <= 6000; i++) {
			new File(folder, "many").mkdirs();
			new File(folder, "many/" + i).createNewFile();
		}
		importFiles(folder);
		final Window warning = waitForWarning(application.getMessage("MaximumFileCountReached", "6000"));
		press(warning, application.getLabel("OK"));
		// The sheet is closed before the next test disposes the windows under it.
		waitFor("6000 rows and the warning closed", new Callable<Boolean>() {
			public Boolean call() {
				return table(frame).getModel().getRowCount() == 6000 && !warning.isShowing();
			}
		});
	}

	@Test
	public void filesOpenedByTheHostAreImportedInOneBatchIntoANewWindow() throws Exception {
		File a = file("a.txt");
		File b = file("b.txt");
		// With no list window left, the host open commands must create one.
		closeAllWindows();
		waitFor("no list window", new Callable<Boolean>() {
			public Boolean call() {
				return listWindow() == null;
			}
		});
		// Two separate open commands; both files are expected in the single new window.
		Application.getApplication().handleCommand("open " + a.getPath());
		Application.getApplication().handleCommand("open " + b.getPath());
		waitFor("a new list window", new Callable<Boolean>() {
			public Boolean call() {
				return listWindow() != null;
			}
		});
		frame = listWindow();
		waitForRows("a.txt", "b.txt");

		// A file opened while the event thread imports a batch comes with the next batch.
		final File c = file("c.txt");
		final File d = file("d.txt");
		// Searching for "c" fills the search field, so the import that follows clears it and fires
		// removeUpdate.
		search("c");
		searchField().getDocument().addDocumentListener(new javax.swing.event.DocumentListener() {
			private boolean opened = false;

			public void removeUpdate(javax.swing.event.DocumentEvent e) {
				// The import clears the search field.
				if (!opened) {
					// The flag limits the hook to the first removal.
					opened = true;
					// This runs on the event thread in the middle of the import; the sleep holds
					// the event thread so d is opened while that batch is still being imported.
					application.handleOpenFile(d.getPath());
					try {
						Thread.sleep(600);
					} catch (InterruptedException ie) {
						throw new RuntimeException(ie);
					}
				}
			}

			public void insertUpdate(javax.swing.event.DocumentEvent e) {
			}

			public void changedUpdate(javax.swing.event.DocumentEvent e) {
			}
		});
		Application.getApplication().handleCommand("open " + c.getPath());
		// d is expected to come with a later batch, so all four names appear only once both
		// batches are in.
		waitForRows("a.txt", "b.txt", "c.txt", "d.txt");
	}

	@Test
	public void refreshShowsHoldersLockedAndVanishedFiles() throws Exception {
		File held = held("held.txt");
		// A second holder of the same file, so the held row lists two processes.
		holders.add(new ProcessBuilder("sleep", "601").redirectInput(held).start());
		File locked = immutable("locked.txt");
		File vanished = file("vanished.txt");
		importFiles(held, locked, vanished);
		// Deleted after the import, so the refresh finds this row's file gone.
		vanished.delete();
		waitForHolder("held.txt", "sleep");
		// One line for each holding process, in a row tall enough for both.
		assertEquals(Arrays.asList("sleep", "sleep"), Arrays.asList(text(row("held.txt"), 2).split("\r\n")));
		// Only that both PIDs appear is checked, not their order.
		List<String> pids = Arrays.asList(text(row("held.txt"), 3).split("\r\n"));
		assertTrue(pids.contains(holders.get(0).pid() + "") && pids.contains(holders.get(1).pid() + ""));
		assertEquals(System.getProperty("user.name") + "\r\n" + System.getProperty("user.name") + "\r\n", text(row("held.txt"), 4));
		// The held row is resized to fit its two-line cells; the locked row's single line serves
		// as the height reference below.
		assertEquals(35, table(frame).getRowHeight(row("held.txt")));
		assertTrue(render(row("held.txt"), 2).getPreferredSize().height >= 2 * render(row("locked.txt"), 2).getFontMetrics(
				render(row("locked.txt"), 2).getFont()).getHeight());
		assertTrue(icon(row("held.txt")).endsWith("file_locked.png"));
		assertTrue(icon(row("locked.txt")).endsWith("file_locked.png"));
		assertTrue(icon(row("vanished.txt")).endsWith("file_broken.png"));
	}

	@Test
	public void filesAndFoldersDroppedOntoTheListAreImported() throws Exception {
		file("dropped/one.txt");
		file("dropped/sub/two.txt");
		final File dropped = new File(folder, "dropped");
		// A second window of this program is the drag source, as the Finder would be.
		final javax.swing.JLabel source = onEdt(new Callable<javax.swing.JLabel>() {
			public javax.swing.JLabel call() {
				final javax.swing.JLabel label = new javax.swing.JLabel("drag me");
				label.setTransferHandler(new javax.swing.TransferHandler() {
					protected java.awt.datatransfer.Transferable createTransferable(javax.swing.JComponent c) {
						return new FileSelection(Arrays.asList(dropped));
					}

					public int getSourceActions(javax.swing.JComponent c) {
						return COPY_OR_MOVE | LINK;
					}
				});
				label.addMouseMotionListener(new java.awt.event.MouseMotionAdapter() {
					public void mouseDragged(java.awt.event.MouseEvent e) {
						label.getTransferHandler().exportAsDrag(label, e, javax.swing.TransferHandler.LINK);
					}
				});
				javax.swing.JWindow window = new javax.swing.JWindow();
				window.add(label);
				// The press point below, 20 and 10 inside the label's top left, falls within these
				// 100 by 40 bounds.
				window.setBounds(20, 20, 100, 40);
				window.setVisible(true);
				return label;
			}
		});
		// Lets the new window finish showing before its location on screen is read.
		idle();
		java.awt.Robot robot = new java.awt.Robot();
		robot.setAutoDelay(30);
		java.awt.Point from = source.getLocationOnScreen();
		java.awt.Point to = table(frame).getLocationOnScreen();
		robot.mouseMove(from.x + 20, from.y + 10);
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		for (int i = 1; i <= 20; i++) {
			// Twenty steps move the pointer from 20,10 inside the label to 100,20 inside the
			// table; at i = 10 it is halfway and at i = 20 it is on the target, giving drag and
			// drop a series of motion events.
			robot.mouseMove(from.x + 20 + (to.x + 100 - from.x - 20) * i / 20, from.y + 10 + (to.y + 20 - from.y - 10) * i / 20);
		}
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		waitForRows("one.txt", "two.txt");
		onEdt(new Callable<Void>() {
			public Void call() {
				// Disposes the drag source window so it does not stay showing into later tests.
				javax.swing.SwingUtilities.getWindowAncestor(source).dispose();
				return null;
			}
		});
	}

	@Test
	public void removeSelectedRowsByMenuAndBackspaceThenClear() throws Exception {
		importFiles(file("a.txt"), file("b.txt"), file("c.txt"));
		select("a.txt");
		clickMenu(frame, "menu.file.remove");
		waitForRows("b.txt", "c.txt");
		select("b.txt");
		onEdt(new Callable<Void>() {
			public Void call() {
				JTable table = table(frame);
				// Backspace is sent as a key release straight to the table, the event that is
				// expected to remove the selected row.
				table.dispatchEvent(new java.awt.event.KeyEvent(table, java.awt.event.KeyEvent.KEY_RELEASED, 0, 0,
						java.awt.event.KeyEvent.VK_BACK_SPACE, '\b'));
				return null;
			}
		});
		waitForRows("c.txt");
		clickMenu(frame, "menu.file.clear");
		waitForRows();
	}

	@Test
	public void searchFiltersByPathAndCountsInTheBottomBar() throws Exception {
		// The file system may store names decomposed; the search is typed composed.
		importFiles(file("caf\u0065\u0301.txt"), file("tea.txt"), file("water.txt"));
		// Typed in upper case as well, so the match must also ignore case.
		search("CAF\u00c9");
		assertEquals(Arrays.asList("caf\u0065\u0301.txt"), visibleNames());
		select("caf\u0065\u0301.txt");
		// The bottom bar gives the visible file count followed by the selection message.
		assertTrue(bottomBar().contains("1 file, " + application.getMessage("OneFileSelected")));
		// The first button inside the search field is taken as its clear button.
		final javax.swing.JButton clear = find(searchField(), javax.swing.JButton.class).get(0);
		later(new Runnable() {
			public void run() {
				clear.doClick(0);
			}
		});
		idle();
		assertEquals(3, visibleNames().size());
		assertTrue(bottomBar().startsWith("3 files"));
		clickMenu(frame, "menu.file.search");
		// The Search menu item is expected to move keyboard focus into the search field.
		waitFor("focus in the search field", new Callable<Boolean>() {
			public Boolean call() {
				return searchField().isFocusOwner();
			}
		});
	}

	@Test
	public void unlockAndTerminateAreEnabledOnlyForLockedOrHeldSelections() throws Exception {
		importFiles(held("held.txt"), immutable("locked.txt"), file("plain.txt"));
		waitForHolder("held.txt", "sleep");
		// Capitals mark enabled items: with nothing selected, none of remove, unlock and kill is
		// enabled.
		waitForActions("remove unlock kill");
		select("plain.txt");
		waitForActions("REMOVE unlock kill");
		select("locked.txt");
		// Unlock follows the immutable flag and kill follows a holding process, while remove is
		// enabled for any selected row.
		waitForActions("REMOVE UNLOCK kill");
		select("held.txt");
		waitForActions("REMOVE unlock KILL");
	}

	@Test
	public void unlockClearsTheImmutableFlagOfTheSelectedFiles() throws Exception {
		final File locked = immutable("locked.txt");
		importFiles(locked);
		// The row must report write protection before unlocking, so the unlock acts on a file the
		// model already sees as locked.
		waitFor("the lock", new Callable<Boolean>() {
			public Boolean call() {
				return info("locked.txt").isWriteProtected();
			}
		});
		select("locked.txt");
		clickMenu(frame, "menu.file.unlock");
		waitFor("the unlocked file", new Callable<Boolean>() {
			public Boolean call() {
				// Both the file on disk and the model's row must show the flag gone.
				return locked.canWrite() && !info("locked.txt").isWriteProtected();
			}
		});
	}

	@Test
	public void terminateEndsTheHoldingProcessAfterConfirmation() throws Exception {
		importFiles(held("held.txt"));
		waitForHolder("held.txt", "sleep");
		select("held.txt");
		clickMenu(frame, "menu.file.kill");
		// Termination happens only after the warning sheet is answered with Terminate.
		press(waitForWarning(application.getMessage("TerminateProcessesWarning")), application.getLabel("Terminate"));
		// Waits up to 10 s for the sleep process to exit; the row must then list no processes.
		assertTrue(holders.get(0).waitFor(10, TimeUnit.SECONDS));
		waitFor("no holder", new Callable<Boolean>() {
			public Boolean call() {
				return info("held.txt").getProcesses().length == 0;
			}
		});
	}

	@Test
	public void adminModeScansThroughPrivilegedRuntimeAndSwitchesOffWhenRefused() throws Exception {
		importFiles(held("held.txt"));
		// The first click turns admin mode on, shown by the menu tick and the status button.
		clickMenu(frame, "menu.options.adminMode");
		assertTrue(menuItem(frame, "menu.options.adminMode").isSelected());
		assertTrue(hasButton(application.getLabel("AdminModeIsOn")));
		waitForHolder("held.txt", "sleep");
		// The second click turns it off; the third, below, runs with the property set.
		clickMenu(frame, "menu.options.adminMode");
		// With this property set to false, the third click is expected to fail to scan, show the
		// warning and leave admin mode off; finally clears the property so later tests run without
		// it.
		System.setProperty("org.evbelia.macosx.PrivilegedRuntime.authorized", "false");
		try {
			clickMenu(frame, "menu.options.adminMode");
			Window warning = waitForWarning(application.getMessage("UnableToScanFiles"));
			press(warning, application.getLabel("OK"));
		} finally {
			System.clearProperty("org.evbelia.macosx.PrivilegedRuntime.authorized");
		}
		waitFor("admin mode off", new Callable<Boolean>() {
			public Boolean call() {
				return !menuItem(frame, "menu.options.adminMode").isSelected();
			}
		});
	}

	@Test
	public void showAllFilesInUseListsTheHeldFile() throws Exception {
		// The held file is not imported, so the menu item must find it among all open files.
		held("held.txt");
		clickMenu(frame, "menu.show.allFilesInUse");
		waitForHolder("held.txt", "sleep");
		// Only the accepted types of open files are listed: no folders (type DIR), pipes or sockets.
		for (int i = 0; i < table(frame).getRowCount(); i++) {
			assertFalse(((File) table(frame).getValueAt(i, 0)).isDirectory());
		}
	}

	@Test
	public void desktopAndTrashAreImportedWithAndWithoutSubfolders() throws Exception {
		// file() now writes into the Desktop folder under the home directory.
		folder = new File(System.getProperty("user.home"), "Desktop");
		file("top.txt");
		file("sub/inner.txt");
		clickMenu(frame, "menu.show.filesOnDesktop");
		// Without subfolders only top.txt shows, and the next item adds sub/inner.txt; names are
		// passed sorted because waitForRows compares against a sorted list.
		waitForRows("top.txt");
		clickMenu(frame, "menu.show.filesAndFoldersOnDesktop");
		waitForRows("inner.txt", "top.txt");
		folder = new File(System.getProperty("user.home"), ".local/share/Trash/files");
		file("thrown.txt");
		clickMenu(frame, "menu.show.filesInTrash");
		waitForRows("thrown.txt");
		// For files in the trash, column 1 shows the Trash label rather than a folder name.
		assertEquals(application.getLabel("Trashcan"), text(row("thrown.txt"), 1));
	}

	@Test
	public void theDirectoryColumnShowsTheFolderNameWhenThereIsNoTrash() throws Exception {
		// A home whose Trash cannot be made, for the window created now.
		String home = System.getProperty("user.home");
		// file() writes a regular file named .local, so no .local/share/Trash directory can be
		// made below this home.
		file("home/.local");
		// Only the window created while user.home points here sees this home; finally restores the
		// real value once that window exists.
		System.setProperty("user.home", new File(folder, "home").getPath());
		try {
			clickMenu(frame, "menu.file.newWindow");
			waitFor("a new list window", new Callable<Boolean>() {
				public Boolean call() {
					return listWindow() != frame;
				}
			});
		} finally {
			System.setProperty("user.home", home);
		}
		FileListFrame first = frame;
		frame = listWindow();
		importFiles(file("a.txt"));
		// Without a trash folder, the column falls back to the file's folder name.
		assertEquals(folder.getName(), text(row("a.txt"), 1));
		clickMenu(frame, "menu.file.closeWindow");
		frame = first;
	}

	@Test
	public void showFullPathTogglesTheDirectoryColumnAndThePreference() throws Exception {
		final File a = file("a.txt");
		importFiles(a);
		clickMenu(frame, "menu.options.showFullPath");
		assertTrue(menuItem(frame, "menu.options.showFullPath").isSelected());
		// The toggle is also stored under showFullFilepathInList.
		assertTrue(application.getPreferences().getBoolean("showFullFilepathInList", false));
		// With the option on, column 1 shows the whole folder path; with it off, only the folder's
		// name.
		assertEquals(folder.getPath(), text(row("a.txt"), 1));
		clickMenu(frame, "menu.options.showFullPath");
		assertFalse(menuItem(frame, "menu.options.showFullPath").isSelected());
		assertEquals(folder.getName(), text(row("a.txt"), 1));
	}

	// ---- helpers ----

	private static class FileSelection implements java.awt.datatransfer.Transferable {
		/**
		 * Handed to the drop target as the java.util.List that javaFileListFlavor carries.
		 */
		private final List<File> files;

		FileSelection(List<File> files) {
			this.files = files;
		}

		public java.awt.datatransfer.DataFlavor[] getTransferDataFlavors() {
			return new java.awt.datatransfer.DataFlavor[] { java.awt.datatransfer.DataFlavor.javaFileListFlavor };
		}

		public boolean isDataFlavorSupported(java.awt.datatransfer.DataFlavor flavor) {
			return java.awt.datatransfer.DataFlavor.javaFileListFlavor.equals(flavor);
		}

		/**
		 * Returns the list without checking the flavor, the only one offered.
		 */
		public Object getTransferData(java.awt.datatransfer.DataFlavor flavor) {
			return files;
		}
	}

	/** Waits for the remove, unlock and kill menu items to be enabled where written in capitals. */
	private void waitForActions(final String expected) throws Exception {
		waitFor(expected, new Callable<Boolean>() {
			public Boolean call() {
				// Builds for example "REMOVE unlock kill" when only remove is enabled and compares
				// it whole, so each caller spells all three items in this order.
				String actions = "";
				for (String action : new String[] { "remove", "unlock", "kill" }) {
					boolean enabled = menuItem(frame, "menu.file." + action).isEnabled();
					actions += (actions.length() > 0 ? " " : "") + (enabled ? action.toUpperCase() : action);
				}
				return actions.equals(expected);
			}
		});
	}

	private boolean hasButton(String text) {
		for (javax.swing.AbstractButton button : find(frame, javax.swing.AbstractButton.class)) {
			if (text.equals(button.getText())) {
				return true;
			}
		}
		return false;
	}

	private File file(String name) throws Exception {
		File file = new File(folder, name);
		// Parent folders are made first, so names such as "sub/deeper/c.txt" work.
		file.getParentFile().mkdirs();
		FileWriter writer = new FileWriter(file);
		writer.write(name);
		writer.close();
		return file;
	}

	private File held(String name) throws Exception {
		File file = file(name);
		// The sleep process's standard input is redirected from the file, keeping it open while
		// the process lives; adding it to holders lets stopHolders end it.
		holders.add(new ProcessBuilder("sleep", "600").redirectInput(file).start());
		return file;
	}

	private File immutable(String name) throws Exception {
		File file = file(name);
		// Fails the test at once if chattr exits with anything but 0.
		assertEquals(0, Runtime.getRuntime().exec(new String[] { "chattr", "+i", file.getPath() }).waitFor());
		return file;
	}

	private void importFiles(final File... files) throws Exception {
		later(new Runnable() {
			public void run() {
				// The import is queued on the event thread while the test thread goes on to wait.
				frame.importFiles(files);
			}
		});
		// A folder's contents cannot be known from its name, so a folder passed first makes this
		// wait for no rows and leaves waiting to the caller; files must hold at least one element.
		if (!files[0].isDirectory()) {
			String[] names = new String[files.length];
			for (int i = 0; i < files.length; i++) {
				names[i] = files[i].getName();
			}
			waitForRows(names);
		}
	}

	private Window waitForWarning(String message) throws Exception {
		return waitForWindow("ch.randelshofer.quaqua.JSheet", message);
	}

	private void waitForRows(final String... names) throws Exception {
		final List<String> expected = Arrays.asList(names);
		waitFor("rows " + expected, new Callable<Boolean>() {
			public Boolean call() {
				List<String> actual = new ArrayList<String>();
				FileTableModel model = (FileTableModel) table(frame).getModel();
				for (int i = 0; i < model.getRowCount(); i++) {
					actual.add(model.getFileForRow(i).getName());
				}
				// Sorted before comparing, so callers must give expected names in sorted order;
				// passing no names waits for an empty table.
				java.util.Collections.sort(actual);
				return actual.equals(expected);
			}
		});
	}

	private void waitForHolder(final String name, final String process) throws Exception {
		// Refresh is clicked first, then the named row is polled until its holders include the
		// process.
		clickMenu(frame, "menu.file.refresh");
		waitFor(process + " holding " + name, new Callable<Boolean>() {
			public Boolean call() {
				return row(name) >= 0 && Arrays.asList(info(name).getProcesses()).contains(process);
			}
		});
	}

	private int row(String name) {
		JTable table = table(frame);
		for (int i = 0; i < table.getRowCount(); i++) {
			// Column 0 holds the File; the first row with a matching name wins, and -1 means no
			// row matched.
			if (((File) table.getValueAt(i, 0)).getName().equals(name)) {
				return i;
			}
		}
		return -1;
	}

	private FileInfo info(String name) {
		JTable table = table(frame);
		// row() gives a view index, and convertRowIndexToModel maps it to the model row, since
		// sorting or a search filter can make the two differ.
		return ((FileTableModel) table.getModel()).getFileInfoForRow(table.convertRowIndexToModel(row(name)));
	}

	private JLabel render(final int row, final int column) throws Exception {
		return onEdt(new Callable<JLabel>() {
			public JLabel call() {
				JTable table = table(frame);
				// Builds the renderer component as for an unselected, unfocused cell, the same
				// component the table paints.
				return (JLabel) table.getCellRenderer(row, column).getTableCellRendererComponent(table,
						table.getValueAt(row, column), false, false, row, column);
			}
		});
	}

	private String text(int row, int column) throws Exception {
		return render(row, column).getText();
	}

	private String icon(int row) throws Exception {
		// Tests match the end of the icon's description, such as file_locked.png.
		return ((ImageIcon) render(row, 0).getIcon()).getDescription();
	}

	private void select(final String name) throws Exception {
		onEdt(new Callable<Void>() {
			public Void call() {
				table(frame).setRowSelectionInterval(row(name), row(name));
				return null;
			}
		});
	}

	private com.dalvara.lum.ui.text.JSearchField searchField() {
		return find(frame, com.dalvara.lum.ui.text.JSearchField.class).get(0);
	}

	private void search(final String text) throws Exception {
		onEdt(new Callable<Void>() {
			public Void call() {
				searchField().setText(text);
				// After setText, a key release for "a" is dispatched to the field, so listeners on
				// typed keys react to the new text as well as document listeners.
				searchField().dispatchEvent(new java.awt.event.KeyEvent(searchField(),
						java.awt.event.KeyEvent.KEY_RELEASED, 0, 0, java.awt.event.KeyEvent.VK_A, 'a'));
				return null;
			}
		});
	}

	private List<String> visibleNames() throws Exception {
		return onEdt(new Callable<List<String>>() {
			public List<String> call() {
				List<String> names = new ArrayList<String>();
				for (int i = 0; i < table(frame).getRowCount(); i++) {
					names.add(((File) table(frame).getValueAt(i, 0)).getName());
				}
				return names;
			}
		});
	}

	private String bottomBar() throws Exception {
		return onEdt(new Callable<String>() {
			public String call() {
				for (JLabel label : find(frame, JLabel.class)) {
					// Matches labels such as "3 files" or "1 file, ..."; an empty string comes
					// back when no label matches.
					if (label.getText() != null && label.getText().matches("\\d+ files?.*")) {
						return label.getText();
					}
				}
				return "";
			}
		});
	}
}
