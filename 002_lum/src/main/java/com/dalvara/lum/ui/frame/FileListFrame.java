package com.dalvara.lum.ui.frame;

import com.apple.mrj.MRJFileUtils;
import com.apple.mrj.MRJOSType;
import com.explodingpixels.macwidgets.BottomBar;
import com.explodingpixels.macwidgets.BottomBarSize;
import com.explodingpixels.macwidgets.IAppWidgetFactory;
import com.explodingpixels.macwidgets.MacButtonFactory;
import com.explodingpixels.macwidgets.MacUtils;
import com.explodingpixels.macwidgets.MacWidgetFactory;
import com.explodingpixels.macwidgets.UnifiedToolBar;
import com.explodingpixels.widgets.WindowUtils;
import com.dalvara.base.Starter;
import com.dalvara.base.ui.UIManager;
import com.dalvara.base.ui.dialog.JExtendedDialog;
import com.dalvara.base.ui.dialog.JExtendedOpenDialog;
import com.dalvara.base.ui.frame.AbstractApplicationWindow;
import com.dalvara.lum.constants.LockUnMaticConstants;
import com.dalvara.lum.data.FileInfo;
import com.dalvara.lum.data.FileTableModel;
import com.dalvara.lum.error.PrivilegedRuntimeException;
import com.dalvara.lum.shell.ShellCommandWrapper;
import com.dalvara.lum.ui.renderer.FileTableCellRenderer;
import com.dalvara.lum.ui.table.JSmoothTable;
import com.dalvara.lum.ui.text.JSearchField;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.DropMode;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.RowFilter;
import javax.swing.TransferHandler;
import javax.swing.WindowConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

/**
 * Represents the main window of this application.
 */
public class FileListFrame extends AbstractApplicationWindow {

	/** Logger of this class. */
	private static final Logger logger = Logger.getLogger(FileListFrame.class.getName());

	/** Maximum number of files that can be added to the file table. */
	private static final int MAX_FILES = 6000;

	// -------------------------------------------------------------
	// Controls/Components.
	// -------------------------------------------------------------

	private JButton addButton, refreshButton, clearButton, removeButton, killButton, unlockButton, adminButton;

	private JTable fileTable;

	private JLabel bottomBarCenterLabel, bottomBarLeftLabel;

	private JButton bottomBarCancelButton;

	private JSearchField searchField;

	// -------------------------------------------------------------
	// Components related.
	// -------------------------------------------------------------

	private List<String> bottomBarStatusList = new ArrayList<String>();

	private TableRowSorter<TableModel> tableRowSorter;

	// -------------------------------------------------------------
	// Threading.
	// -------------------------------------------------------------

	private final Lock threadLock = new ReentrantLock();

	private final Lock listLock = new ReentrantLock();

	// -------------------------------------------------------------
	// State related.
	// -------------------------------------------------------------

	private Timer storeColumnSizesTimer = null;

	private boolean adminMode = false;

	/**
	 * Constructor.
	 */
	public FileListFrame() {
		super();

		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		setWindowCanFullScreen(true);
		initUI();
	}

	/**
	 * Init UI elements.
	 */
	private void initUI() {
		// Frame.
		setTitle(Starter.getApplication().getLabel("Files"));
		setMinimumSize(new Dimension(1000, 280));
		setLayout(new BorderLayout());

		// Scroll pane.
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBorder(null);
		scrollPane.setOpaque(true);
		add(scrollPane, BorderLayout.CENTER);
		IAppWidgetFactory.makeIAppScrollPane(scrollPane);

		// File table.
		initFileTable();
		// The table is built before the toolbar components, so the row filter must not run until
		// searchField exists. The table is empty at this point, so it does not.
		scrollPane.getViewport().add(fileTable);

		// Components.
		initToolbarComponents();

		MacUtils.makeWindowLeopardStyle(getRootPane());
		WindowUtils.createAndInstallRepaintWindowFocusListener(this);

		// Toolbar.
		UnifiedToolBar unifiedToolbar = new UnifiedToolBar();
		initToolBar(unifiedToolbar);
		unifiedToolbar.installWindowDraggerOnWindow(this);
		add(unifiedToolbar.getComponent(), BorderLayout.NORTH);

		// Bottom bar.
		BottomBar bottomBar = new BottomBar(BottomBarSize.SMALL);
		initBottomBar(bottomBar);
		bottomBar.installWindowDraggerOnWindow(this);
		add(bottomBar.getComponent(), BorderLayout.SOUTH);

		// Validate.
		validateButtonsAndMenus();
		// Runs after both bars are built, because validation and the status label use their
		// buttons and labels.
		updateBottomBar();

		addActionListeners();
	}

	/**
	 * Initializes the bottom bar.
	 * 
	 * @param bottomBar
	 *            Which bottom bar to add the components to.
	 */
	private void initBottomBar(BottomBar bottomBar) {
		// Cancel button.
		bottomBarCancelButton = new JButton(new ImageIcon(getClass().getResource("/resources/action_stop_small.png")));
		bottomBarCancelButton.setPressedIcon(
			new ImageIcon(getClass().getResource("/resources/action_stop_small_pressed.png")));
		bottomBarCancelButton.setRolloverIcon(
			new ImageIcon(getClass().getResource("/resources/action_stop_small_hover.png")));
		bottomBarCancelButton.setBorder(BorderFactory.createEmptyBorder());
		bottomBarCancelButton.setToolTipText(Starter.getApplication().getLabel("Stop"));
		bottomBarCancelButton.setVisible(false);
		bottomBar.addComponentToLeft(bottomBarCancelButton);

		// Status.
		bottomBar.addComponentToCenter(
			bottomBarCenterLabel =
				MacWidgetFactory.createEmphasizedLabel(Starter.getApplication().getMessage("DragFilesOrFoldersOntoThisList")));
		bottomBar.addComponentToLeft(bottomBarLeftLabel = MacWidgetFactory.createEmphasizedLabel(""));
		bottomBarLeftLabel.setFont(new Font(bottomBarLeftLabel.getFont().getName(), Font.PLAIN, 10));
		bottomBarCenterLabel.setFont(new Font(bottomBarCenterLabel.getFont().getName(), Font.PLAIN, 10));
	}

	/**
	 * Inits the components.
	 * 
	 * @param toolBar
	 *            The toolbar to add the components to.
	 */
	private void initToolBar(UnifiedToolBar toolBar) {
		// Add.
		toolBar.addComponentToLeft(MacButtonFactory.makeUnifiedToolBarButton(addButton));

		// Refresh.
		toolBar.addComponentToLeft(MacButtonFactory.makeUnifiedToolBarButton(refreshButton));

		// Divider.
		toolBar.addComponentToLeft(createDivider());

		// Remove & Clear.
		toolBar.addComponentToLeft(MacButtonFactory.makeUnifiedToolBarButton(removeButton));
		toolBar.addComponentToLeft(MacButtonFactory.makeUnifiedToolBarButton(clearButton));

		// Divider.
		toolBar.addComponentToLeft(createDivider());

		// Unlock & kill.
		toolBar.addComponentToLeft(MacButtonFactory.makeUnifiedToolBarButton(unlockButton));
		toolBar.addComponentToLeft(MacButtonFactory.makeUnifiedToolBarButton(killButton));

		// Divider.
		toolBar.addComponentToLeft(createDivider());

		// Admin mode.
		toolBar.addComponentToLeft(MacButtonFactory.makeUnifiedToolBarButton(adminButton));

		// Search.
		toolBar.addComponentToRight(searchField);
	}

	/**
	 * Initializes the components of the toolbar.
	 */
	private void initToolbarComponents() {
		// Button Add.
		addButton = new JButton(Starter.getApplication().getLabel("AddFiles"));
		addButton.setIcon(new ImageIcon(getClass().getResource("/resources/action_add.png")));
		addButton.setFocusPainted(false);

		// Button Refresh.
		refreshButton = new JButton(Starter.getApplication().getLabel("RefreshList"));
		refreshButton.setIcon(new ImageIcon(getClass().getResource("/resources/action_refresh.png")));
		refreshButton.setFocusPainted(false);

		// Button Clear.
		clearButton = new JButton(Starter.getApplication().getLabel("ClearList"));
		clearButton.setIcon(new ImageIcon(getClass().getResource("/resources/action_clear.png")));
		clearButton.setFocusPainted(false);

		// Button Remove.
		removeButton = new JButton(Starter.getApplication().getLabel("RemoveFiles"));
		removeButton.setIcon(new ImageIcon(getClass().getResource("/resources/action_remove.png")));
		removeButton.setFocusPainted(false);

		// Button Unlock files.
		unlockButton = new JButton(Starter.getApplication().getLabel("UnlockFiles"));
		unlockButton.setIcon(new ImageIcon(getClass().getResource("/resources/action_unlock.png")));
		unlockButton.setFocusPainted(false);

		// Button Kill processes.
		killButton = new JButton(Starter.getApplication().getLabel("TerminateProcesses"));
		killButton.setIcon(new ImageIcon(getClass().getResource("/resources/action_kill.png")));
		killButton.setFocusPainted(false);

		adminButton = new JButton(Starter.getApplication().getLabel("AdminModeIsOff"));
		adminButton.setIcon(new ImageIcon(getClass().getResource("/resources/action_switch_admin_on.png")));
		adminButton.setFocusPainted(false);

		// Search field.
		searchField = new JSearchField(Starter.getApplication().getLabel("Search"));
	}

	/**
	 * Inits the file table.
	 */
	private void initFileTable() {
		// Columns.
		String[] columnNames =
			new String[] {
				Starter.getApplication().getLabel("Filename"), Starter.getApplication().getLabel("Directory"),
				Starter.getApplication().getLabel("InUseBy"), Starter.getApplication().getLabel("PID"),
				Starter.getApplication().getLabel("Username") };

		// Table.
		fileTable = new JSmoothTable(new FileTableModel(columnNames));
		// With auto-resize off the stored widths are kept exactly, and the table scrolls
		// horizontally instead of shrinking columns.
		fileTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		fileTable.setFillsViewportHeight(true);
		fileTable.setDefaultRenderer(Object.class, new FileTableCellRenderer());
		fileTable.setIntercellSpacing(new Dimension());
		fileTable.setDropMode(DropMode.INSERT_ROWS);

		// Layout columns.
		int prefW = 0;
		// Defaults 250/150/120/80/120 apply only when no width has been stored under
		// "column_width." plus the index.
		for (int i = 0; i < fileTable.getColumnModel().getColumnCount(); i++) {
			// Preferred width.
			switch (i) {
				case FileTableModel.FILE_NAME_COLUMN:
					prefW = 250;
				break;

				case FileTableModel.FILE_PATH_COLUMN:
					prefW = 150;
				break;

				case FileTableModel.PROCESS_NAME_COLUMN:
					prefW = 120;
				break;

				case FileTableModel.PROCESS_ID_COLUMN:
					prefW = 80;
				break;

				case FileTableModel.USERNAME_COLUMN:
					prefW = 120;
				break;
			}

			// Get width from preferences.
			prefW = Starter.getApplication().getPreferences().getInt(LockUnMaticConstants.APPLICATION_PREFERENCES_COLWIDTH_PREFIX + i, prefW);

			// Set width.
			fileTable.getColumnModel().getColumn(i).setPreferredWidth(prefW);
			fileTable.getColumnModel().getColumn(i).setWidth(prefW);
		}

		// Disable reordering.
		fileTable.getTableHeader().setReorderingAllowed(false);

		// Create sorter and set it.
		tableRowSorter = new TableRowSorter<TableModel>(fileTable.getModel());
		// Comparator indices are model columns. Header reordering is disabled above, so view
		// column i, model column i and the stored "column_width.i" preference always refer to the
		// same column.
		tableRowSorter.setComparator(FileTableModel.FILE_NAME_COLUMN, new Comparator<File>() {
			@Override
			public int compare(File f1, File f2) {
				return f1.getName().compareToIgnoreCase(f2.getName());
			}
		});
		tableRowSorter.setComparator(FileTableModel.FILE_PATH_COLUMN, new Comparator<File>() {
			@Override
			public int compare(File f1, File f2) {
				return f1.getPath().compareToIgnoreCase(f2.getPath());
			}
		});
		// Only the first PID of each cell is compared. A cell with no processes counts as PID 0,
		// so it sorts before all positive PIDs.
		tableRowSorter.setComparator(FileTableModel.PROCESS_ID_COLUMN, new Comparator<FileInfo>() {
			@Override
			public int compare(FileInfo fi1, FileInfo fi2) {
				Integer[] f1 = fi1.getProcessIDs();
				Integer[] f2 = fi2.getProcessIDs();

				if (f1.length == 0) {
					f1 = new Integer[] { 0 };
				}
				if (f2.length == 0) {
					f2 = new Integer[] { 0 };
				}

				return (f1[0] - f2[0]);
			}
		});
		// Only the first process name is compared. A cell with no processes compares as "", so it
		// sorts first in ascending order.
		tableRowSorter.setComparator(FileTableModel.PROCESS_NAME_COLUMN, new Comparator<FileInfo>() {
			@Override
			public int compare(FileInfo fi1, FileInfo fi2) {
				String[] f1 = fi1.getProcesses();
				String[] f2 = fi2.getProcesses();

				if (f1.length == 0) {
					f1 = new String[] { "" };
				}
				if (f2.length == 0) {
					f2 = new String[] { "" };
				}

				return f1[0].compareToIgnoreCase(f2[0]);
			}
		});
		tableRowSorter.setComparator(FileTableModel.USERNAME_COLUMN, new Comparator<FileInfo>() {
			@Override
			public int compare(FileInfo fi1, FileInfo fi2) {
				String[] f1 = fi1.getUsers();
				String[] f2 = fi2.getUsers();

				if (f1.length == 0) {
					f1 = new String[] { "" };
				}
				if (f2.length == 0) {
					f2 = new String[] { "" };
				}

				return (f1[0].compareToIgnoreCase(f2[0]));
			}
		});
		tableRowSorter.setRowFilter(new RowFilter<Object, Object>() {
			private String searchText, searchTextDecomposed;
			private File file;

			@Override
			public boolean include(Entry<? extends Object, ? extends Object> entry) {
				// Reads the search field live for every row, so sort() must be called after each
				// change. An empty search matches every row, because indexOf("") is 0.
				this.searchText = searchField.getText().trim().toLowerCase().replace('/', ':');
				// Matches both the typed text and its NFD form, because paths from the file system
				// may be stored decomposed.
				this.searchTextDecomposed = Normalizer.normalize(searchText, Normalizer.Form.NFD);

				// Only File-valued cells are searched, i.e. columns 0 and 1. Process, PID and user
				// cells are never matched.
				for (int i = entry.getValueCount() - 1; i >= 0; i--) {
					if (entry.getValue(i) instanceof File) {
						this.file = (File)entry.getValue(i);
						if ((file.getPath().toLowerCase().indexOf(searchText) != -1)) {
							return true;
						}
						else if ((file.getPath().toLowerCase().indexOf(searchTextDecomposed) != -1)) {
							return true;
						}
					}
				}
				return false;
			}
		});
		fileTable.setRowSorter(tableRowSorter);
	}

	/**
	 * Activates the search line.
	 */
	public void activateSearch() {
		searchField.requestFocusInWindow();
	}

	/**
	 * Add all action listeners.
	 */
	private void addActionListeners() {
		// Window focus listener.
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowActivated(WindowEvent evt) {
				validateButtonsAndMenus();
			}

			@Override
			public void windowDeactivated(WindowEvent evt) {
				validateButtonsAndMenus();
			}
		});

		// File table transfer handler (for drag & drop).
		fileTable.setTransferHandler(new TransferHandler() {
			DataFlavor fileFlavor = DataFlavor.javaFileListFlavor;

			@Override
			public boolean canImport(TransferHandler.TransferSupport support) {
				// Is list operation in progress?
				if (!listLock.tryLock()) {
					// This probe only checks that no list operation holds listLock and releases it
					// at once. The import thread takes the lock itself later.
					return false;
				}
				listLock.unlock();

				if (!support.isDataFlavorSupported(fileFlavor)) {
					return false;
				}

				// Do not allow a drop on top of an item.
				JTable.DropLocation dl = (JTable.DropLocation)support.getDropLocation();
				// Rejects drop locations without an insertion row (-1).
				if (dl.getRow() == -1) {
					return false;
				}

				return true;
			}

			@SuppressWarnings("unchecked")
			@Override
			public boolean importData(TransferHandler.TransferSupport support) {
				// Is list operation in progress?
				if (!listLock.tryLock()) {
					return false;
				}
				listLock.unlock();

				// Accept a drop of a file or folder?
				if (!support.isDrop() || !support.isDataFlavorSupported(fileFlavor)) {
					return false;
				}

				Transferable t = support.getTransferable();

				// Import the file or folder.
				try {
					List<File> files = (List<File>)t.getTransferData(fileFlavor);
					// Dropped files go through importFiles, so directories are searched with
					// subfolders.
					importFiles(files.toArray(new File[0]));
					return true;
				}
				catch (UnsupportedFlavorException e) {
					e.printStackTrace();
				}
				catch (IOException e) {
					e.printStackTrace();
				}

				return false;
			}

			@Override
			public int getSourceActions(JComponent component) {
				return TransferHandler.LINK;
			}
		});

		// Selection listener.
		ListSelectionListener selectionListener = new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent evt) {
				validateButtonsAndMenus();
				updateBottomBar();
			}
		};
		fileTable.getSelectionModel().addListSelectionListener(selectionListener);
		// Also listens to column selection, so cell-level selection changes update the buttons
		// too.
		fileTable.getColumnModel().getSelectionModel().addListSelectionListener(selectionListener);

		// Key listener (backspace removes selected items).
		fileTable.addKeyListener(new KeyListener() {
			@Override
			public void keyPressed(KeyEvent evt) {}

			@Override
			public void keyReleased(KeyEvent evt) {
				// Backspace triggers the same removal as the remove button.
				if (evt.getKeyCode() == KeyEvent.VK_BACK_SPACE) {
					handleRemoveSelectedItems();
				}
			}

			@Override
			public void keyTyped(KeyEvent evt) {}
		});

		// Column listener.
		fileTable.getColumnModel().addColumnModelListener(new TableColumnModelListener() {
			@Override
			public void columnAdded(TableColumnModelEvent evt) {}

			@Override
			public void columnMarginChanged(ChangeEvent evt) {
				storeColumnSizesInBackground();
			}

			@Override
			public void columnMoved(TableColumnModelEvent evt) {}

			@Override
			public void columnRemoved(TableColumnModelEvent evt) {}

			@Override
			public void columnSelectionChanged(ListSelectionEvent evt) {}
		});

		// Button Add.
		addButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				handleAddFiles();
			}
		});

		// Button Refresh.
		refreshButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				handleRefreshList();
			}
		});

		// Button Remove.
		removeButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				handleRemoveSelectedItems();
			}
		});

		// Button Clear.
		clearButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				handleClearList();
			}
		});

		// Button Unlock.
		unlockButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				handleUnlockFiles();
			}
		});

		// Button Kill.
		killButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				handleKillProcesses();
			}
		});

		// Button admin mode.
		adminButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				handleToggleAdminMode();
			}
		});

		// Search field key listener.
		searchField.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent evt) {
				// The row filter reads the field text directly, so re-sorting is what applies the
				// new search.
				tableRowSorter.sort();
				updateBottomBar();
			}
		});

		searchField.addClearButtonActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				clearSearchField();
			}
		});
	}

	/**
	 * Store column widths.
	 */
	private void storeColumnSizesInBackground() {
		// Timer already active?
		if (isStoreColumnsSizesTimerActive()) {
			return;
		}

		// Start timer.
		storeColumnSizesTimer = new Timer();
		// Debounces width saving. The first margin change starts a 2000 ms timer and later changes
		// are ignored until it fires. The widths are read on the EDT when it fires, not at the
		// first change.
		storeColumnSizesTimer.schedule(new TimerTask() {
			@SuppressWarnings("synthetic-access")
			@Override
			public void run() {
				EventQueue.invokeLater(new Runnable() {
					@SuppressWarnings("synthetic-access")
					@Override
					public void run() {
						int columnCount = fileTable.getColumnModel().getColumnCount();
						for (int i = 0; i < columnCount; i++) {
							// Store column widths to preferences.
							Starter
								.getApplication()
								.getPreferences()
								.putInt(LockUnMaticConstants.APPLICATION_PREFERENCES_COLWIDTH_PREFIX + i, fileTable.getColumnModel().getColumn(i).getWidth());
						}

						// Reset timer.
						synchronized (storeColumnSizesTimer) {
							// Its thread ends; resetting to null lets the next margin change
							// schedule a new save.
							storeColumnSizesTimer.cancel();
							storeColumnSizesTimer = null;
						}
					}
				});
			}
		}, 2000);
	}

	/**
	 * Checks whether the timer for storing column sizes into preferences is active.
	 * 
	 * @return True if running.
	 */
	private synchronized boolean isStoreColumnsSizesTimerActive() {
		return storeColumnSizesTimer != null;
	}

	/**
	 * Terminates selected processes.
	 */
	public void handleKillProcesses() {
		// Show confirmation dialog.
		JExtendedDialog dlg =
			new JExtendedDialog(
				Starter.getApplication().getLabel("Warning"),
				Starter.getApplication().getMessage("TerminateProcessesWarning"),
				JExtendedDialog.WARNING_MESSAGE);
		Object[] options =
			new Object[] {
				Starter.getApplication().getLabel("TerminateInstantly"), Starter.getApplication().getLabel("Cancel"),
				Starter.getApplication().getLabel("Terminate") };
		dlg.setOptions(options);
		// Cancel, the middle option, is the default. The result is matched by label text and is
		// null when the dialog is closed without a choice.
		dlg.setInitialValue(options[1]);
		Object result = dlg.showDialog(FileListFrame.this);

		// Start activity in background.
		if (result != null) {
			if (result.equals(Starter.getApplication().getLabel("TerminateInstantly"))
				|| result.equals(Starter.getApplication().getLabel("Terminate"))) {

				// "Terminate" maps to TERMINATE and "TerminateInstantly" to KILL.
				ShellCommandWrapper.TerminationMode tm = ShellCommandWrapper.TerminationMode.TERMINATE;
				if (result.equals(Starter.getApplication().getLabel("TerminateInstantly"))) {
					tm = ShellCommandWrapper.TerminationMode.KILL;
				}

				terminateSelectedProcesses(tm);
			}
		}
	}

	/**
	 * Shows a message that lsof utility was unable to scan for files and sets the admin mode off.
	 * 
	 * @param e
	 *            The exception that was thrown.
	 */
	private void handleLSOFExecutionException(Exception e) {
		// Show message.
		EventQueue.invokeLater(new Runnable() {
			@Override
			public void run() {
				JExtendedDialog dlg =
					new JExtendedDialog(
						FileListFrame.this.getLabel("Warning"),
						FileListFrame.this.getMessage("UnableToScanFiles"),
						JExtendedDialog.WARNING_MESSAGE);
				Object[] options = new Object[] { FileListFrame.this.getLabel("OK") };
				dlg.setOptions(options);
				dlg.setInitialValue(options[0]);
				dlg.showDialog(FileListFrame.this);
			}
		});

		// Set admin mode off.
		EventQueue.invokeLater(new Runnable() {
			// Posted after the dialog runnable, so it runs once the dialog is shown. Turning admin
			// mode off also triggers handleRefreshList, which only starts if no worker holds
			// threadLock then.
			@Override
			public void run() {
				// Set admin mode off if it was on.
				if (isAdminMode()) {
					handleToggleAdminMode();
				}
				validateButtonsAndMenus();
			}
		});
	}

	/**
	 * Removes all files from the file table.
	 */
	public void handleClearList() {
		((FileTableModel)fileTable.getModel()).setRowCount(0);

		// Validate menus and the bottom bar.
		validateButtonsAndMenus();
		updateBottomBar();
	}

	/**
	 * Clears search field.
	 */
	private void clearSearchField() {
		searchField.setText("");

		// Reapply sorting and filtering.
		tableRowSorter.sort();

		// Update the bottom bar.
		updateBottomBar();
	}

	/**
	 * Adds a message to status list and shows the latest message on bottom bar.
	 * 
	 * @param status
	 *            String to display. If set to null removes last shown message (always the topmost) from status list.
	 */
	private void updateBottomBarStatus(String status) {
		updateBottomBarStatus(status, false);
	}

	/**
	 * Adds a message to status list and shows the latest message on bottom bar.
	 * 
	 * @param status
	 *            String to display. If set to null removes last shown message (always the topmost) from status list.
	 * @param replaceTop
	 *            Set to true to only show the message without adding it to the status list.
	 */
	private void updateBottomBarStatus(String status, boolean replaceTop) {
		// The status list acts as a stack: each pushed message needs exactly one later pop through
		// clearBottomBarStatus().
		if (status != null) {
			// Add to list.
			if (!replaceTop) {
				// With replaceTop the label changes but the stack does not. A later pop therefore
				// shows the message below, not the replaced one.
				bottomBarStatusList.add(status);
			}

			// Show message.
			bottomBarLeftLabel.setIcon(new ImageIcon(getClass().getResource("/resources/progress.gif")));
			bottomBarLeftLabel.setText(status);
		}
		else {
			// Remove from list.
			if (!bottomBarStatusList.isEmpty()) {
				// Popping an empty stack is a no-op apart from clearing the label.
				bottomBarStatusList.remove(bottomBarStatusList.size() - 1);
			}

			// Show previous message or clear.
			if (bottomBarStatusList.isEmpty()) {
				// Clear.
				bottomBarLeftLabel.setIcon(null);
				// The progress icon stays visible as long as any message remains on the stack.
				bottomBarLeftLabel.setText("");
			}
			else {
				// Show message.
				bottomBarLeftLabel.setText(bottomBarStatusList.get(bottomBarStatusList.size() - 1));
			}
		}
	}

	/**
	 * Removes the last message from the status list.
	 */
	private void clearBottomBarStatus() {
		updateBottomBarStatus(null);
	}

	/**
	 * Enables cancel button.
	 * 
	 * @param listener
	 *            The listener to be attached.
	 */
	private void enableBottomBarCancelButton(ActionListener listener) {
		// Adds one listener per import. Only the thread holding listLock reaches this, so at most
		// one running import owns a listener.
		bottomBarCancelButton.addActionListener(listener);
		bottomBarCancelButton.setEnabled(true);
		bottomBarCancelButton.setVisible(true);
	}

	/**
	 * Disables cancel button.
	 */
	private void disableBottomBarCancelButton() {
		bottomBarCancelButton.setVisible(false);
		for (ActionListener l : bottomBarCancelButton.getActionListeners()) {
			bottomBarCancelButton.removeActionListener(l);
		}
	}

	/**
	 * Focuses search field.
	 */
	public void handleSearch() {
		searchField.requestFocus();
	}

	/**
	 * Imports files from the desktop folder.
	 */
	public void handleShowFilesOnDesktop() {
		handleShowFilesAndFolders(MRJFileUtils.kDesktopFolderType, false);
	}

	/**
	 * Imports files and folders from the desktop folder.
	 */
	public void handleShowFilesAndFoldersOnDesktop() {
		handleShowFilesAndFolders(MRJFileUtils.kDesktopFolderType, true);
	}

	/**
	 * Imports files from the trash folder.
	 */
	public void handleShowFilesInTrash() {
		handleShowFilesAndFolders(MRJFileUtils.kTrashFolderType, false);
	}

	/**
	 * Imports files and folders from the trash folder.
	 */
	public void handleShowFilesAndFoldersInTrash() {
		handleShowFilesAndFolders(MRJFileUtils.kTrashFolderType, true);
	}

	/**
	 * Imports files and folders from a folder of the specified type. Does nothing if the folder cannot be found.
	 * 
	 * @param folderPath
	 *            The type of the folder.
	 */
	private void handleShowFilesAndFolders(MRJOSType folderPath, boolean subfolders) {
		// If the folder cannot be found, nothing happens. Found folders clear the list first.
		try {
			// Import files.
			importFiles(new File[] { MRJFileUtils.findFolder(folderPath) }, subfolders, true);
		}
		catch (FileNotFoundException e) {
		}
	}

	/**
	 * Parses a list of currently open/locked files by different applications.
	 */
	public void handleShowAllFilesInUse() {
		// Thread already active?
		if (!threadLock.tryLock()) {
			return;
		}

		// Start parsing list in background.
		try {
			// The worker takes threadLock with lock() and then only tries listLock. If an import
			// holds listLock, the worker does nothing except refresh.
			new Thread(new Runnable() {
				// Set when the "Searching" status is pushed, so only then is it popped.
				private boolean statusShown = false;

				@SuppressWarnings("synthetic-access")
				@Override
				public void run() {
					Set<File> files = null;
					try {
						// Acquire thread lock.
						threadLock.lock();

						// Acquire list lock.
						if (listLock.tryLock()) {
							statusShown = true;
							// Clear list.
							EventQueue.invokeLater(new Runnable() {
								// Posted with invokeLater before the blocking lsof call. The later
								// invokeAndWait in addFilesToList is queued behind it, so the list
								// is always cleared before any parsed files are added.
								@SuppressWarnings("synthetic-access")
								@Override
								public void run() {
									handleClearList();

									// Validate menus and the bottom bar.
									validateButtonsAndMenus();
									updateBottomBar();

									// Show status text.
									updateBottomBarStatus(getLabel("Searching") + " ...");
								}
							});

							// Read file list.
							try {
								// Note that this is blocking!
								files =
									parseListOfOpenFiles(ShellCommandWrapper.getListOfOpenFiles(isAdminMode())).keySet();
							}
							finally {
								// Release list lock.
								listLock.unlock();
							}

							// Process...
							if (files != null) {
								// Only the set of files is kept; their FileInfo is discarded. Rows
								// start with an empty FileInfo, and the refresh at the end fills
								// in processes.
								if ((files.size() + fileTable.getModel().getRowCount()) >= MAX_FILES) {
									EventQueue.invokeLater(new Runnable() {
										@SuppressWarnings("synthetic-access")
										@Override
										public void run() {
											showMaximumFileCountReachedMessage();
										}
									});
								}
								addFilesToList(files.toArray(new File[0]));
							}
						}

					}
					catch (IOException e) {
						handleLSOFExecutionException(e);
					}
					catch (PrivilegedRuntimeException e) {
						handleLSOFExecutionException(e);
					}
					catch (InterruptedException e) {
						e.printStackTrace();
					}
					finally {
						// Release thread lock.
						threadLock.unlock();
					}

					// Remove from status list.
					EventQueue.invokeLater(new Runnable() {
						@SuppressWarnings("synthetic-access")
						@Override
						public void run() {
							// Pops the "Searching" status, which was pushed only when listLock was
							// free.
							if (statusShown) {
								clearBottomBarStatus();
							}
						}
					});

					// Refresh.
					handleRefreshList();
				}
			}).start();
		}
		finally {
			threadLock.unlock();
		}
	}

	/**
	 * Terminates selected processes.
	 */
	private void terminateSelectedProcesses(ShellCommandWrapper.TerminationMode terminationMode) {
		// Thread already active?
		if (!threadLock.tryLock()) {
			return;
		}

		// Start termination process in background.
		try {
			// The tryLock above only checks that no worker holds threadLock and is released at
			// once. The worker then takes the lock itself with a blocking lock(). Two quick calls
			// can both start a worker; the second waits for the first to finish.
			new ProcessTerminator(terminationMode).start();
		}
		finally {
			threadLock.unlock();
		}
	}

	/**
	 * Remove selected items in the file list table.
	 */
	public void handleRemoveSelectedItems() {
		int rowIdx;
		List<Object[]> rowsToKeep = new ArrayList<Object[]>();

		// Rebuilds the model from the unselected rows. A view index of -1 means the search filter
		// hides the row, so it cannot be selected and is kept.
		for (int i = 0; i < fileTable.getModel().getRowCount(); i++) {
			rowIdx = fileTable.convertRowIndexToView(i);
			if (rowIdx == -1 || !fileTable.isRowSelected(rowIdx)) {
				Object[] row = new Object[fileTable.getColumnCount()];
				for (int k = 0; k < row.length; k++) {
					row[k] = fileTable.getModel().getValueAt(i, k);
				}
				rowsToKeep.add(row);
			}
		}
		((FileTableModel)fileTable.getModel()).setRowCount(0);
		// Re-adds the kept rows in their original model order.
		for (int i = 0; i < rowsToKeep.size(); i++) {
			((FileTableModel)fileTable.getModel()).addRow(rowsToKeep.get(i));
		}

		// Validate menus and the bottom bar.
		validateButtonsAndMenus();
		updateBottomBar();
	}

	/**
	 * Unlocks selected files.
	 */
	public void handleUnlockFiles() {
		// Thread already active?
		if (!threadLock.tryLock()) {
			return;
		}

		// Start unlock process in background.
		try {
			// Same probe pattern: FileUnlocker acquires threadLock itself once started.
			new FileUnlocker().start();
		}
		finally {
			threadLock.unlock();
		}
	}

	/**
	 * Switch between admin and non-admin mode.
	 */
	public void handleToggleAdminMode() {
		if (isAdminMode()) {
			// Switch admin mode off.
			setAdminMode(false);
			adminButton.setText(Starter.getApplication().getLabel("AdminModeIsOff"));
			adminButton.setIcon(new ImageIcon(getClass().getResource("/resources/action_switch_admin_on.png")));
		}
		else {
			// Switch admin mode on.
			setAdminMode(true);
			adminButton.setText(Starter.getApplication().getLabel("AdminModeIsOn"));
			adminButton.setIcon(new ImageIcon(getClass().getResource("/resources/action_switch_admin_off.png")));
		}
		// The menu check is synced before the refresh, so the rescan already uses the new mode.
		Starter.getApplication().getUIManager().setMenuItemChecked("menu.options.adminMode", isAdminMode());

		// Recheck.
		handleRefreshList();
	}

	/**
	 * Import array of files. Checks if directories were provided and automatically searches subfolders if that is the
	 * case.
	 * <p/>
	 * Only files will actually be processed further.
	 * 
	 * @param files
	 *            Array of files.
	 */
	public void importFiles(File[] files) {
		// Argument order is (files, searchSubfolders, clearFirst). Drops and the add dialog search
		// subfolders and keep existing rows unless the preference says otherwise.
		importFiles(files, true, false);
	}

	/**
	 * Import array of files in a background thread. Directories provided are always scanned; their subfolders only if
	 * requested.
	 * <p/>
	 * Only files will actually be processed further.
	 * 
	 * @param files
	 *            Array of files.
	 * @param clearFirst
	 *            Should the list of files be cleared before importing?
	 * @param searchSubfolders
	 *            Should subfolders of directories provided be searched?
	 */
	public void importFiles(File[] files, boolean searchSubfolders, boolean clearFirst) {
		// Clearing and resetting the search field happen on the caller's thread before the worker
		// starts. They happen even if the worker then finds listLock busy and exits.
		if (clearFirst || getApplication().getPreferences().getBoolean("clearFileListOnFileDrop", false)) {
			// Clear file list.
			handleClearList();
		}

		// Clear search field.
		clearSearchField();

		// Start thread.
		new Thread(new Runnable() {
			// Set on the EDT by the cancel button and read by this worker, so both accessors are
			// synchronized.
			private boolean cancelImport = false;

			@SuppressWarnings("synthetic-access")
			@Override
			public void run() {
				// Acquire list lock.
				if (!listLock.tryLock()) {
					// Another list operation is running. The thread exits without posting a status
					// or a cancel listener, so no status needs popping.
					return;
				}

				// Read directories (blocking).
				try {
					// Validate menus and the bottom bar.
					EventQueue.invokeLater(new Runnable() {
						@SuppressWarnings("synthetic-access")
						@Override
						public void run() {
							validateButtonsAndMenus();

							updateBottomBar();

							// Show status text.
							updateBottomBarStatus(Starter.getApplication().getLabel("PleaseWait") + " ...");

							// Enable cancel button.
							enableBottomBarCancelButton(new ActionListener() {
								@Override
								public void actionPerformed(ActionEvent e) {
									cancelImport();
								}
							});
						}
					});

					// Expand existing files.
					List<File> lst = readDirectories(files, searchSubfolders);

					// Process...
					if (lst.size() > 0) {
						// Compares only the files not yet flushed against the current row count.
						// Earlier batches are already counted in the rows.
						if ((lst.size() + fileTable.getModel().getRowCount()) >= MAX_FILES) {
							EventQueue.invokeLater(new Runnable() {
								@SuppressWarnings("synthetic-access")
								@Override
								public void run() {
									showMaximumFileCountReachedMessage();
								}
							});
						}
						addFilesToList(lst.toArray(new File[0]));
					}
				}
				finally {
					// Release list lock.
					listLock.unlock();

					// Validate menus and the bottom bar.
					EventQueue.invokeLater(new Runnable() {
						// Pops the "PleaseWait" status pushed at the start and removes the cancel
						// listener. This is posted after listLock is released, so validation sees
						// the list as free.
						@SuppressWarnings("synthetic-access")
						@Override
						public void run() {
							validateButtonsAndMenus();
							updateBottomBar();
							clearBottomBarStatus();

							// Removes every listener, so a finished import's cancel action cannot
							// fire again.
							disableBottomBarCancelButton();
						}
					});

					// Recheck list.
					handleRefreshList();
				}
			}

			/**
			 * Cancels import process.
			 */
			private synchronized void cancelImport() {
				cancelImport = true;
			}

			/**
			 * Checks if import process was cancelled.
			 * 
			 * @return True of import is cancelled.
			 */
			private synchronized boolean isCancelImport() {
				return cancelImport;
			}

			/**
			 * Scans directories for files.
			 * 
			 * @param files
			 *            Files to check.
			 * @param searchSubfolders
			 *            Should subfolders of directories provided be searched?
			 * @return List of files not yet added to the table.
			 */
			private List<File> readDirectories(File[] files, boolean searchSubfolders) {
				// Initial capacity 6000 / 60 = 100, which matches the batch size at which files
				// are flushed to the table.
				List<File> lst = new ArrayList<File>(MAX_FILES / 60);
				// A one-element array serves as a counter shared across all recursion levels. The
				// top-level entries count as root, so directories passed in directly are always
				// scanned one level.
				readDirectories(files, new int[] { 0 }, lst, true, searchSubfolders);
				return lst;
			}

			/**
			 * Collects files from directories recursively, adding them to the table in batches.
			 * 
			 * @param files
			 *            All files from one directory.
			 * @param fileCount
			 *            File count increment.
			 * @param lst
			 *            Holds the files collected since the last batch.
			 * @param isInRoot
			 *            True if files are in the root directory.
			 * @param searchSubfolders
			 *            Should subfolders of directories provided be searched?
			 */
			private void readDirectories(
				File[] files,
				int[] fileCount,
				List<File> lst,
				boolean isInRoot,
				boolean searchSubfolders) {

				// Check if at least one argument was provided.
				if (files == null) {
					// Reached when listFiles() failed for a directory.
					return;
				}

				// Check all arguments for directories and files.
				for (File f : files) {
					// Checked before every entry, so a cancel stops the scan at the next file or
					// directory. Batches already flushed stay in the table. The count may exceed
					// MAX_FILES by one before stopping.
					if (fileCount[0] > MAX_FILES || isCancelImport()) {
						return;
					}

					// Nested directories are entered only when searchSubfolders is true.
					// Root-level directories are always entered.
					if (f.isDirectory()) {
						// Is directory... scan for files.
						if (searchSubfolders || isInRoot) {
							// listFiles() returns null for unreadable entries, and the null check
							// at the top turns that into an empty result.
							readDirectories(f.listFiles(), fileCount, lst, false, searchSubfolders);
						}
					}
					else {
						// Is file.

						// Add to list.
						lst.add(f);

						// Intermediate add files to list.
						if (lst.size() >= 100) {
							// Flushes every 100 files so the table fills during long scans. At
							// most 99 files stay in lst for the caller to add.
							addFilesToList(lst.toArray(new File[0]));
							lst.clear();
						}

						// Increment file count;
						fileCount[0]++;
					}
				}
			}
		}).start();
	}

	/**
	 * Opens a dialog for file selection. Selected files will be imported.
	 */
	public void handleAddFiles() {
		JExtendedOpenDialog dlg = new JExtendedOpenDialog("");
		dlg.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
		File[] selectedFiles = dlg.showOpenDialog(FileListFrame.this, true);

		if (selectedFiles != null && selectedFiles.length > 0) {
			importFiles(selectedFiles);
		}
	}

	/**
	 * Shows message that warns the user about the maximum count of files that can be added being reached.
	 */
	private void showMaximumFileCountReachedMessage() {
		JExtendedDialog dlg =
			new JExtendedDialog(
				getLabel("Warning"),
				getMessage("MaximumFileCountReached", new Object[] { "" + MAX_FILES }),
				JExtendedDialog.WARNING_MESSAGE);
		Object[] options = new Object[] { getLabel("OK") };

		dlg.setOptions(options);
		dlg.setInitialValue(options[0]);
		dlg.showDialog(FileListFrame.this);
	}

	/**
	 * Imports the files into file table.
	 * 
	 * @param files
	 *            List of files to add.
	 */
	private void addFilesToList(final File[] files) {
		try {
			// Blocks the worker until the EDT has added the batch, so one batch's rows are in the
			// model before the next batch is read. If the wait is interrupted or the runnable
			// throws, the exception is swallowed and the worker carries on.
			EventQueue.invokeAndWait(new Runnable() {
				@SuppressWarnings("synthetic-access")
				@Override
				public void run() {
					FileTableModel model = (FileTableModel)fileTable.getModel();
					// Hard cap on table size: rows stop being added once the model holds MAX_FILES
					// (6000) rows, however many files the caller passes. The rest of a batch is
					// dropped.
					for (File newFile : files) {
						File file;

						// Check whether maximum file count has been reached?
						if (fileTable.getModel().getRowCount() >= MAX_FILES) {
							break;
						}

						// Check for duplicates.
						boolean equals = false;
						// Linear duplicate scan over all rows for every new file. With n rows this
						// is n comparisons per file. A file counts as a duplicate if it equals a
						// stored File or its NFD-normalized path equals a stored path.
						for (int i = 0, count = fileTable.getModel().getRowCount(); i < count; i++) {
							file = model.getFileForRow(i);

							if (newFile.equals(file)) {
								equals = true;
								break;
							}
							else if (Normalizer.normalize(newFile.getPath(), Normalizer.Form.NFD).equals(file.getPath())) {
								equals = true;
								break;
							}
						}

						// Hasn't been found in the list? Then, add to list.
						if (!equals) {
							FileInfo fi = new FileInfo();
							// Columns 0 and 1 both hold the File, so both File comparators receive
							// it. Columns 2 to 4 share one FileInfo instance, so updating it once
							// updates all three cells.
							model.addRow(new Object[] { newFile, newFile, fi, fi, fi, null });
						}
					}

					// Update the bottom bar.
					updateBottomBar();
				}
			});
		}
		catch (InterruptedException e) {
		}
		catch (InvocationTargetException e) {
		}
	}

	/**
	 * Rescans files imported into the file table.
	 */
	public void handleRefreshList() {
		// Thread already active?
		if (!threadLock.tryLock()) {
			return;
		}

		// Scan.
		try {
			// Same probe pattern as the other workers: a busy worker makes this a no-op, otherwise
			// FileScanner takes threadLock itself. This is also called from background threads
			// when they finish.
			new FileScanner().start();
		}
		finally {
			threadLock.unlock();
		}
	}

	/**
	 * Creates a divider for toolbar.
	 * 
	 * @return Divider.
	 */
	private JLabel createDivider() {
		// Divider.
		JLabel divider = new JLabel();
		divider.setIcon(new ImageIcon(getClass().getResource("/resources/divider.gif")));
		return divider;
	}

	/**
	 * Checks if admin mode is set.
	 * 
	 * @return True if admin mode is set.
	 */
	private synchronized boolean isAdminMode() {
		return adminMode;
	}

	/**
	 * Sets admin mode.
	 * 
	 * @param adminMode
	 *            True to set admin mode.
	 */
	private synchronized void setAdminMode(boolean adminMode) {
		this.adminMode = adminMode;
	}

	/**
	 * Parses a list of open files by different applications and returns it.
	 * 
	 * @param output
	 *            File list from lsof utility.
	 * @return Map of FileInfo objects for evaluated files (key is the file).
	 */
	private Map<File, FileInfo> parseListOfOpenFiles(String output) {
		// Returns an empty map for null output, which is what callers pass when lsof failed.
		Map<File, FileInfo> files = new HashMap<File, FileInfo>();

		if (output != null) {
			// One line per lsof statement.
			final String[] lines = output.split("\\\n");
			// The output has one field per line, and the first character names the field. Process,
			// PID, type and mode values carry over from earlier lines until replaced, so each "n"
			// line uses the most recent ones.
			File file = null;
			String processName = null, readMode = null, fileType = null;
			Integer pid = null;

			// Parse list and prepare information.
			for (String line : lines) {
				// Check prefix that identifies the data.
				if (line.startsWith("c")) {
					processName = line.substring(1);
				}
				else if (line.startsWith("p")) {
					// A PID line is expected to hold only digits after the prefix.
					pid = Integer.valueOf(line.substring(1));
				}
				else if (line.startsWith("t")) {
					fileType = line.substring(1);
				}
				else if (line.startsWith("L")) {
					readMode = line.substring(1);
				}
				else if (line.startsWith("n")) {
					// Map keys are NFD-normalized. Lookups therefore try the table's File first
					// and then its NFD form.
					file = new File(Normalizer.normalize(line.substring(1), Normalizer.Form.NFD));

					// Map fileInfo object to the file object.
					if (!isAcceptedFileType(fileType)) {
						// Names whose current type is not accepted are skipped entirely and never
						// become keys.
						continue;
					}

					// The same file opened by several processes is merged into one FileInfo.
					FileInfo fileInfo = files.get(file);
					if (fileInfo == null) {
						fileInfo = new FileInfo();
					}

					// A process is recorded only once both a PID and a mode line have been seen.
					if ((pid != null) && (readMode != null)) {
						fileInfo.addProcess(pid, processName, readMode);
					}

					if (!files.containsKey(file)) {
						files.put(file, fileInfo);
					}
				}
			}
		}

		return files;
	}

	/**
	 * Checks is the file type is one of the accepted types.
	 * 
	 * @param type
	 *            Type of the file.
	 * @return True if OK.
	 */
	private boolean isAcceptedFileType(String type) {
		final List<String> fileTypes =
			Arrays.asList(new String[] { "lla", "BLK", "DOOR", "FIFO", "LINK", "MPB", "MPC", "PAS", "PAXV", "PCRE",
				"PCTL", "PCUR", "PFIL", "PGD", "PGID", "PLC", "PLDT", "PLPI", "PLST", "PLU", "PLWG", "PLWI", "PLWS",
				"PLWU", "PLWX", "PMAP", "PMEM", "PNTF", "POBJ", "POLP", "POPF", "POPG", "PREG", "PRMP", "PSGA", "PSIN",
				"PSTA", "PSXSEM", "PSXSHM", "PUSG", "PW", "PXMP", "REG", "SMT", "UNNM", "XNAM", "XSEM", "XSD" });

		// A missing type (null) is never accepted.
		return (type != null && fileTypes.contains(type));
	}

	/**
	 * Validates enabled/disabled state of all menu items and buttons.
	 */
	private void validateButtonsAndMenus() {
		// Order matters. Everything is enabled first. Each later check only disables, except the
		// last block, which re-enables unlock or kill only where earlier steps left them enabled.
		UIManager uiManager = Starter.getApplication().getUIManager();

		uiManager.setMenuItemEnabled("menu.options.showFullPath", true);
		uiManager.setMenuItemChecked(
			"menu.options.showFullPath",
			getApplication().getPreferences().getBoolean("showFullFilepathInList", false));
		uiManager.setMenuItemEnabled("menu.show.allFilesInUse", true);
		uiManager.setMenuItemEnabled("menu.show.filesInTrash", true);
		uiManager.setMenuItemEnabled("menu.show.filesOnDesktop", true);
		uiManager.setMenuItemEnabled("menu.show.filesAndFoldersInTrash", true);
		uiManager.setMenuItemEnabled("menu.show.filesAndFoldersOnDesktop", true);
		addButton.setEnabled(true);
		uiManager.setMenuItemEnabled("menu.file.add", true);
		refreshButton.setEnabled(true);
		uiManager.setMenuItemEnabled("menu.file.refresh", true);
		removeButton.setEnabled(true);
		uiManager.setMenuItemEnabled("menu.file.remove", true);
		clearButton.setEnabled(true);
		uiManager.setMenuItemEnabled("menu.file.clear", true);
		unlockButton.setEnabled(true);
		uiManager.setMenuItemEnabled("menu.file.unlock", true);
		killButton.setEnabled(true);
		uiManager.setMenuItemEnabled("menu.file.kill", true);
		adminButton.setEnabled(true);
		uiManager.setMenuItemEnabled("menu.options.adminMode", true);
		uiManager.setMenuItemChecked("menu.options.adminMode", isAdminMode());

		// Enable/disable components while lists are being modified.
		if (!listLock.tryLock()) {
			// The tryLock probe succeeds only when no worker holds listLock. On success the lock
			// is released immediately in the else branch.
			uiManager.setMenuItemEnabled("menu.show.allFilesInUse", false);
			uiManager.setMenuItemEnabled("menu.show.filesInTrash", false);
			uiManager.setMenuItemEnabled("menu.show.filesOnDesktop", false);
			uiManager.setMenuItemEnabled("menu.show.filesAndFoldersInTrash", false);
			uiManager.setMenuItemEnabled("menu.show.filesAndFoldersOnDesktop", false);
			addButton.setEnabled(false);
			uiManager.setMenuItemEnabled("menu.file.add", false);
			refreshButton.setEnabled(false);
			uiManager.setMenuItemEnabled("menu.file.refresh", false);
			unlockButton.setEnabled(false);
			uiManager.setMenuItemEnabled("menu.file.unlock", false);
			killButton.setEnabled(false);
			uiManager.setMenuItemEnabled("menu.file.kill", false);
			adminButton.setEnabled(false);
			uiManager.setMenuItemEnabled("menu.options.adminMode", false);
		}
		else {
			listLock.unlock();
		}

		// Enable/disable components while the thread is being executed.
		if (!threadLock.tryLock()) {
			// While a worker holds threadLock, only actions that start another worker are
			// disabled. Add, remove and clear stay usable.
			uiManager.setMenuItemEnabled("menu.show.allFilesInUse", false);
			refreshButton.setEnabled(false);
			uiManager.setMenuItemEnabled("menu.file.refresh", false);
			unlockButton.setEnabled(false);
			uiManager.setMenuItemEnabled("menu.file.unlock", false);
			killButton.setEnabled(false);
			uiManager.setMenuItemEnabled("menu.file.kill", false);
			adminButton.setEnabled(false);
			uiManager.setMenuItemEnabled("menu.options.adminMode", false);
		}
		else {
			threadLock.unlock();
		}

		// No file objects in the list...
		if (fileTable.getModel().getRowCount() == 0) {
			refreshButton.setEnabled(false);
			uiManager.setMenuItemEnabled("menu.file.refresh", false);
		}

		// No file object selected...
		if (fileTable.getSelectedRowCount() == 0) {
			removeButton.setEnabled(false);
			uiManager.setMenuItemEnabled("menu.file.remove", false);
			killButton.setEnabled(false);
			uiManager.setMenuItemEnabled("menu.file.kill", false);
			unlockButton.setEnabled(false);
			uiManager.setMenuItemEnabled("menu.file.unlock", false);
		}

		// Unlock kill buttons are enabled only if a write protected... or a file that has a running process is selected.
		if (unlockButton.isEnabled() || killButton.isEnabled()) {
			// These flags record what the earlier checks allowed before both buttons are switched
			// off for re-evaluation.
			boolean unlockEnabled = unlockButton.isEnabled();
			boolean killEnabled = killButton.isEnabled();
			unlockButton.setEnabled(false);
			uiManager.setMenuItemEnabled("menu.file.unlock", false);
			killButton.setEnabled(false);
			uiManager.setMenuItemEnabled("menu.file.kill", false);
			FileTableModel model = (FileTableModel)fileTable.getModel();
			FileInfo fileInfo;
			// Selected view rows are converted to model rows. Unlock is enabled if any selected
			// file is write-protected, and kill if any has a process.
			for (int i = 0; i < fileTable.getSelectedRowCount(); i++) {
				fileInfo =
					model.getFileInfoForRow(fileTable.convertRowIndexToModel(fileTable.getSelectedRows()[i]));

				if (fileInfo.isWriteProtected() && unlockEnabled) {
					unlockButton.setEnabled(true);
					uiManager.setMenuItemEnabled("menu.file.unlock", true);
				}
				if (fileInfo.getProcesses().length > 0 && killEnabled) {
					killButton.setEnabled(true);
					uiManager.setMenuItemEnabled("menu.file.kill", true);
				}
				// Stops early once both are on, since no further row can change the result.
				if (unlockButton.isEnabled() && killButton.isEnabled()) {
					break;
				}
			}

		}
	}

	/**
	 * Updates the bottom bar display.
	 */
	private void updateBottomBar() {
		// File count.
		if (fileTable.getModel().getRowCount() > 0) {
			// Shows the filtered view count while testing the model count. Example: 10 rows with 3
			// matching the search shows 3.
			bottomBarCenterLabel.setText(
				fileTable.getRowCount()
					+ " "
					+ (fileTable.getRowCount() != 1 ? (Starter.getApplication().getLabel("XFiles")) : (Starter
						.getApplication()
						.getLabel("XFile"))));
		}
		else if (listLock.tryLock()) {
			// An empty list shows the drop hint only when no list operation holds listLock.
			// Otherwise the label stays blank while the import runs.
			listLock.unlock();

			bottomBarCenterLabel.setText(Starter.getApplication().getMessage("DragFilesOrFoldersOntoThisList"));
		}
		else {
			bottomBarCenterLabel.setText("");
		}

		// Selection count.
		String text;
		int selectedFiles = 0;
		// The selection text is appended after the file count, separated by ", ".
		if ((selectedFiles = fileTable.getSelectedRowCount()) > 0) {
			text = getMessage("XFilesSelected", new Object[] { selectedFiles + "" });
			if (selectedFiles == 1) {
				text = getMessage("OneFileSelected");
			}

			bottomBarCenterLabel.setText(bottomBarCenterLabel.getText() + ", " + text);
		}
	}

	/**
	 * Gets files from list.
	 * 
	 * @return Files of all rows in the file table.
	 * @throws InterruptedException
	 * @throws InvocationTargetException
	 */
	private List<File> getFilesFromList() throws InterruptedException, InvocationTargetException {
		final List<File> filesInList = new ArrayList<File>();

		// Copies the files on the EDT, so background threads never read the model directly.
		EventQueue.invokeAndWait(new Runnable() {
			@SuppressWarnings("synthetic-access")
			@Override
			public void run() {
				FileTableModel model = (FileTableModel)fileTable.getModel();
				int rowCount = model.getRowCount();
				for (int i = 0; i < rowCount; i++) {
					filesInList.add(model.getFileForRow(i));
				}
			}
		});

		return filesInList;
	}

	/**
	 * Scans all files in file table for locks and seeks for running processes.
	 */
	private class FileScanner extends Thread {
		/**
		 * Holds threadLock for the whole scan. lsof runs and the file system checks happen on this
		 * thread, and only the table update is posted to the EDT.
		 */
		@SuppressWarnings("synthetic-access")
		@Override
		public void run() {
			// Acquire thread lock.
			threadLock.lock();
			try {
				// Validate menus and the bottom bar.
				EventQueue.invokeLater(new Runnable() {
					@Override
					public void run() {
						validateButtonsAndMenus();

						// Show status text.
						updateBottomBarStatus(Starter.getApplication().getLabel("Scanning") + " ...");
					}
				});

				// Fetch open files by other programs.
				String output = null;
				try {
					// On failure, output stays null. Every row then gets a fresh FileInfo carrying
					// only the write-protected and deleted flags.
					output = ShellCommandWrapper.getListOfOpenFiles(isAdminMode());
				}
				catch (IOException e) {
					handleLSOFExecutionException(e);
				}
				catch (PrivilegedRuntimeException e) {
					handleLSOFExecutionException(e);
				}
				final Map<File, FileInfo> listOfOpenFiles = parseListOfOpenFiles(output);

				// Save a list of files that are locked.
				final List<String> listOfLockedFiles = new ArrayList<String>();
				final List<String> listOfMissingFiles = new ArrayList<String>();
				// Works on a copy of the files taken on the EDT. Missing files are not also
				// checked for writability.
				for (File f : getFilesFromList()) {
					if (!f.exists()) {
						listOfMissingFiles.add(f.getPath());
					}
					else if (!f.canWrite()) {
						listOfLockedFiles.add(f.getPath());
					}
				}

				// Loop through all files and check for running processes/services.
				EventQueue.invokeLater(new Runnable() {
					@SuppressWarnings("synthetic-access")
					@Override
					public void run() {
						FileTableModel model = (FileTableModel)fileTable.getModel();
						File file;
						// Rows are re-read on the EDT and matched by path. Rows added or removed
						// since the snapshot still get the right FileInfo, or a fresh one.
						int rowCount = fileTable.getModel().getRowCount();
						for (int i = 0; i < rowCount; i++) {
							file = model.getFileForRow(i);

							// Get processes from open files map.
							FileInfo fileInfo = listOfOpenFiles.get(file);
							if (fileInfo == null) {
								// Try NFD normalization.
								File nfdFile = new File(Normalizer.normalize(file.getPath(), Normalizer.Form.NFD));
								fileInfo = listOfOpenFiles.get(nfdFile);

								if (fileInfo == null) {
									fileInfo = new FileInfo();
								}
							}

							// Is write protected?
							if (listOfLockedFiles.contains(file.getPath())) {
								fileInfo.setWriteProtected(true);
							}

							// Is deleted?
							if (listOfMissingFiles.contains(file.getPath())) {
								fileInfo.setDeleted(true);
							}

							// Update process list.
							model.setValueAt(fileInfo, i, FileTableModel.PROCESS_NAME_COLUMN);
							// Update PID list.
							model.setValueAt(fileInfo, i, FileTableModel.PROCESS_ID_COLUMN);
							// Update username list.
							model.setValueAt(fileInfo, i, FileTableModel.USERNAME_COLUMN);
						}
						// Re-sorts because the process, PID and user cells changed.
						tableRowSorter.sort();
					}
				});
			}
			catch (InterruptedException e) {
				e.printStackTrace();
			}
			catch (InvocationTargetException e) {
				e.printStackTrace();
			}
			finally {
				// Release thread lock.
				threadLock.unlock();
			}

			EventQueue.invokeLater(new Runnable() {
				@Override
				public void run() {
					// Validate menus and the bottom bar.
					validateButtonsAndMenus();

					// Clear status text.
					clearBottomBarStatus();
				}
			});
		}
	}

	/**
	 * Unlocks files selected in file table.
	 */
	private class FileUnlocker extends Thread {
		@Override
		public void run() {
			// Acquire thread lock.
			threadLock.lock();
			try {
				// Validate menus and the bottom bar.
				EventQueue.invokeLater(new Runnable() {
					@Override
					public void run() {
						validateButtonsAndMenus();

						// Show status text.
						updateBottomBarStatus(Starter.getApplication().getLabel("Unlocking") + " ...");
					}
				});

				// List all files for unlock operation.
				final List<String> filesToUnlock = new ArrayList<String>();
				try {
					// Selected view rows are converted to model rows on the EDT before the shell
					// call.
					EventQueue.invokeAndWait(new Runnable() {
						@SuppressWarnings("synthetic-access")
						@Override
						public void run() {
							FileTableModel model = (FileTableModel)fileTable.getModel();
							int[] selectedRows = fileTable.getSelectedRows();
							for (int i = 0, selectedRowCount = selectedRows.length; i < selectedRowCount; i++) {
								filesToUnlock.add(model.getFileForRow(
									fileTable.convertRowIndexToModel(selectedRows[i])).getPath());
							}
						}
					});
				}
				catch (InvocationTargetException e1) {
					e1.printStackTrace();
				}

				// Unlock files via shell commands.
				ShellCommandWrapper.unlockFiles(filesToUnlock, new ShellCommandWrapper.ProgressUpdater() {
					// Progress callbacks come from the unlock call's thread, so label updates are
					// posted to the EDT.
					@SuppressWarnings("synthetic-access")
					@Override
					public void updateCurrentProgress(final int percentage) {
						EventQueue.invokeLater(new Runnable() {
							@SuppressWarnings("synthetic-access")
							@Override
							public void run() {
								// replaceTop keeps the stack at one entry for all percentage
								// updates.
								updateBottomBarStatus(Starter.getApplication().getLabel("Unlocking") + "... "
									+ percentage + "%", true);
							}
						});
					}
				});

			}
			catch (InterruptedException e) {
				e.printStackTrace();
			}
			catch (IOException e) {
				e.printStackTrace();
			}
			finally {
				// Release thread lock.
				threadLock.unlock();
			}

			EventQueue.invokeLater(new Runnable() {
				@Override
				public void run() {
					// Validate menus and the bottom bar.
					validateButtonsAndMenus();

					// Clear status text.
					clearBottomBarStatus();
				}
			});

			// Refresh the entire list status.
			handleRefreshList();
		}
	}

	/**
	 * Terminates selected processes.
	 */
	private class ProcessTerminator extends Thread {
		private ShellCommandWrapper.TerminationMode terminationMode;

		/**
		 * Constructor.
		 * 
		 * @param terminationMode
		 *            What should happen.
		 */
		public ProcessTerminator(ShellCommandWrapper.TerminationMode terminationMode) {
			this.terminationMode = terminationMode;
		}

		@Override
		public void run() {
			// Acquire thread lock.
			threadLock.lock();
			try {
				// Validate menus and the bottom bar.
				EventQueue.invokeLater(new Runnable() {
					@Override
					public void run() {
						validateButtonsAndMenus();

						// Show status text.
						updateBottomBarStatus(Starter.getApplication().getLabel("PleaseWait") + " ...");
					}
				});

				// List all selected files.
				final List<File> selectedFiles = new ArrayList<File>();
				try {
					EventQueue.invokeAndWait(new Runnable() {
						@SuppressWarnings("synthetic-access")
						@Override
						public void run() {
							FileTableModel model = (FileTableModel)fileTable.getModel();
							int[] selectedRows = fileTable.getSelectedRows();
							File selectedFile;
							for (int i = 0, selectedRowCount = selectedRows.length; i < selectedRowCount; i++) {
								selectedFile =
									model.getFileForRow(fileTable.convertRowIndexToModel(selectedRows[i]));
								selectedFiles.add(selectedFile);
							}
						}
					});
				}
				catch (InvocationTargetException e1) {
					e1.printStackTrace();
				}

				// Fetch open files by other programs.
				String output = null;
				try {
					output = ShellCommandWrapper.getListOfOpenFiles(isAdminMode());
				}
				catch (IOException e) {
					handleLSOFExecutionException(e);
				}
				catch (PrivilegedRuntimeException e) {
					handleLSOFExecutionException(e);
				}
				final Map<File, FileInfo> listOfOpenFiles = parseListOfOpenFiles(output);

				// Collect all process IDs of open files.
				List<Integer> processIds = new ArrayList<Integer>();
				// PIDs are collected across all selected files without duplicates, so a process
				// holding several selected files is terminated once.
				for (File f : selectedFiles) {
					FileInfo fi = listOfOpenFiles.get(f);
					if (fi == null) {
						// Try NFD normalization.
						f = new File(Normalizer.normalize(f.getPath(), Normalizer.Form.NFD));
						fi = listOfOpenFiles.get(f);

						if (fi == null) {
							fi = new FileInfo();
						}
					}
					if (fi != null) {
						for (int pid : fi.getProcessIDs()) {
							if (!processIds.contains(pid)) {
								processIds.add(pid);
							}
						}
					}
				}

				// Terminate processes.
				for (final Integer processID : processIds) {
					try {
						// Kill process.
						final int result =
							ShellCommandWrapper.terminateProcess(processID, terminationMode, isAdminMode());
						// A non-zero result shows one warning per PID with the PID and result
						// code. The remaining PIDs are still processed.
						if (result != 0) {
							EventQueue.invokeLater(new Runnable() {
								@SuppressWarnings("synthetic-access")
								@Override
								public void run() {
									JExtendedDialog dlg =
										new JExtendedDialog(
											Starter.getApplication().getLabel("Warning"),
											getMessage(
												"UnableToTerminateProcess",
												new Object[] { "" + processID, "" + result }),
											JExtendedDialog.WARNING_MESSAGE);
									Object[] options = new Object[] { Starter.getApplication().getLabel("OK") };
									dlg.setOptions(options);
									dlg.setInitialValue(options[0]);
									dlg.showDialog(FileListFrame.this);
								}
							});
						}
					}
					catch (IOException e) {
						e.printStackTrace();
					}
					catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
			catch (InterruptedException e) {
				e.printStackTrace();
			}
			finally {
				// Release thread lock.
				threadLock.unlock();
			}

			EventQueue.invokeLater(new Runnable() {
				@Override
				public void run() {
					// Validate menus and the bottom bar.
					validateButtonsAndMenus();

					// Clear status text.
					clearBottomBarStatus();
				}
			});

			// Refresh the entire list status.
			handleRefreshList();
		}
	}
}
