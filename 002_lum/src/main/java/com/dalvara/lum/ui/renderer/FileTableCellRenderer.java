/*
 * Renders every cell of the file table with one reused label: the file name with a status icon,
 * the parent folder, or the lists of processes, PIDs and users that have the file open. On each
 * call it fetches the FileInfo and File for the model row, sets stripe or selection colours, fills
 * in the text for the column, and then sets the row's height so each process gets its own line.
 * The fields only hold values within a single call.
 */
package com.dalvara.lum.ui.renderer;

import com.apple.mrj.MRJFileUtils;
import com.dalvara.base.Starter;
import com.dalvara.base.ui.basic.MultiLineLabelUI;
import com.dalvara.lum.data.FileInfo;
import com.dalvara.lum.data.FileTableModel;

import java.awt.Color;
import java.awt.Component;
import java.io.File;
import java.io.FileNotFoundException;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.table.TableCellRenderer;

public class FileTableCellRenderer extends JLabel implements TableCellRenderer {
	/**
	 * Background of odd view rows, giving alternating stripes.
	 */
	private static final Color ALMOST_WHITE = new Color(245, 245, 245);
	/**
	 * Height of a row with at most one process.
	 */
	private static final int ROW_HEIGHT = 19;
	private final ImageIcon fileIcon = new ImageIcon(getClass().getResource("/resources/file.png"));
	private final ImageIcon fileIconLocked = new ImageIcon(getClass().getResource("/resources/file_locked.png"));
	private final ImageIcon fileIconBroken = new ImageIcon(getClass().getResource("/resources/file_broken.png"));
	/**
	 * Stays null if the trash folder can't be found, and then no parent ever matches it.
	 */
	private File trashFile = null;
	private File file = null;

	private final Border emptyBorder = BorderFactory.createMatteBorder(0, 0, 1, 0, Color.WHITE);
    private FileInfo fileInfo;
    private FileTableModel model;
    private Object[] parts;
    private int modelIndex;
    private int rowHeight;
	
    public FileTableCellRenderer(){
    	super();
    	// MultiLineLabelUI serves the process, PID and user columns, whose text assemble joins
    	// with line breaks.
    	setUI(new MultiLineLabelUI());
    	setVerticalAlignment(TOP);
    	setBorder(emptyBorder);
    	try {
			trashFile = MRJFileUtils.findFolder(MRJFileUtils.kTrashFolderType);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		
    }
    
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

		setOpaque(true);
			
		model = (FileTableModel)table.getModel();
		// View rows are mapped to model rows so sorted or filtered tables show the right file.
		modelIndex = table.convertRowIndexToModel(row);
		fileInfo =  model.getFileInfoForRow(modelIndex);
		file = model.getFileForRow(modelIndex);
		
		setBackground(Color.WHITE);
		// Stripes follow view rows, so they stay regular after sorting.
		if (row%2>0){ 
			setBackground(ALMOST_WHITE);
		}
		
		setForeground(UIManager.getDefaults().getColor("TextArea.foreground"));
		if (isSelected){
			setBackground(UIManager.getDefaults().getColor("TextArea.selectionBackground"));
			setForeground(UIManager.getDefaults().getColor("TextArea.selectionForeground"));
		}
		
		// The same label renders every cell, so the previous cell's icon and text must be cleared.
		setIcon(null);
		setText("");

		switch (column) {
			case FileTableModel.FILE_NAME_COLUMN : 
				if (file!=null){
					setText(fixName(file.getName()));
				}
				
				setIcon(fileIcon);
				if (fileInfo.isDeleted()){
					setIcon(fileIconBroken);
					break; // directly break to prevent any lock symbol
				}
				
				// A file gets the locked icon if it is write-protected or if any process has it
				// open.
				if (fileInfo.isWriteProtected()){
					setIcon(fileIconLocked);
				}
				
				if (fileInfo.getProcesses().length > 0){
					setIcon(fileIconLocked);
				}
			break;
			
			case FileTableModel.FILE_PATH_COLUMN : 
				if (file!=null){
					File parent = file.getParentFile();
					if (parent!=null){
						// With the full-path preference on, /Volumes/Data/Docs/a.txt shows
						// "/Volumes/Data/Docs"; otherwise it shows just "Docs", or the Trashcan
						// label when the parent is the trash folder.
						if (Starter.getApplication().getPreferences().getBoolean("showFullFilepathInList", false)){
							setText(fixName(parent.getPath()));
						}
						else{
							if (parent.equals(trashFile)){
								setText(Starter.getApplication().getLabel("Trashcan"));
							}
							else{
								setText(fixName(parent.getName()));
							}
						}
					}
					else{
						setText("");
					}
				}	
			break;
			
			case FileTableModel.PROCESS_NAME_COLUMN : 
				// The process, PID and user columns show one entry per line, matching the row height below.
				parts = fileInfo.getProcesses();
				setText(assemble(parts));
			break;
			
			case FileTableModel.PROCESS_ID_COLUMN : 
				parts = fileInfo.getProcessIDs();
				setText(assemble(parts));
			break;
			
			case FileTableModel.USERNAME_COLUMN : 
				parts = fileInfo.getUsers();
				setText(assemble(parts));
			break;
		}		
		
		if (fileInfo!=null){
			if (fileInfo.getProcesses().length>0){
				// Each extra process adds ROW_HEIGHT-3 pixels: three processes give 19 + 2 * 16 =
				// 51.
				rowHeight = ROW_HEIGHT +  (fileInfo.getProcesses().length-1) * (ROW_HEIGHT-3);
			}
			else {
				rowHeight = ROW_HEIGHT;
			}
			
			// setRowHeight resizes and repaints the table, so it is only called when the height
			// changes; calling it every time would keep the table repainting.
			if (rowHeight != table.getRowHeight(row)){
				table.setRowHeight(row, rowHeight);
			}
		}
		return this;
	}

	/**
	 * Puts each element's toString plus CRLF, the last one included; an empty array gives "", and
	 * a null element throws NullPointerException.
	 */
	private String assemble(Object[]parts) {
		StringBuilder builder = new StringBuilder();
		for (Object part : parts){
			builder.append(part.toString()).append("\r\n");
		}
		return builder.toString();
	}
    
    // Shows colons in names as slashes
    private String fixName(String name){
    	// Finder shows a slash where the POSIX name holds a colon; the slashes between folders in
    	// a full path stay as they are.
    	return name.replace(':', '/');
    }
}
