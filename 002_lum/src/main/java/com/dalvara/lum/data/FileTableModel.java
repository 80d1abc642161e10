package com.dalvara.lum.data;

import java.io.File;

import javax.swing.table.DefaultTableModel;

/**
 * This class is the data model for the JTable object which handles the display
 * of the imported files in the list window.<br>
 * It defines the columns constants for the different Listdata types.
 * 
 * 
 */
public class FileTableModel extends DefaultTableModel {
 
  //The column indices
  public static final int FILE_NAME_COLUMN = 0;
  /**
   * These indices must match the order of the column names passed to the constructor.
   */
  public static final int FILE_PATH_COLUMN = 1;
  public static final int PROCESS_NAME_COLUMN = 2;
  public static final int PROCESS_ID_COLUMN = 3;
  public static final int USERNAME_COLUMN = 4;
  
  /**
   * Method to update the value for a single cell and notify the listeners
   * that the row was updated.<br>
   * This method has nothing to do with the manual modification of cell values
   * which is overridden by isCellEditable.
   */
  public void setValueAt(Object value, int row, int column) {
    super.setValueAt(value, row, column);
    // Besides the update the superclass fires, the whole row is marked as updated, so the other
    // cells in that row repaint too.
    fireTableRowsUpdated(row, row);
  }
  
  /**
   * Constructor required by superclass
   * 
   * @param columnNames The names of the columns
   */
  public FileTableModel(String[] columnNames) {
    // The model starts with no rows.
    super(columnNames, 0);
  }
  
  /**
   * Method to extract the file info from the currently selected table entry.
   * 
   * @param row The selected table row
   * 
   * @return The list data for the selected table row
   */
  public FileInfo getFileInfoForRow(int row) {
    
    // The cell in PROCESS_ID_COLUMN must hold the FileInfo object, or this cast fails.
    return (FileInfo)getValueAt(row, PROCESS_ID_COLUMN);
  }

  /**
   * Method to extract the file from the currently selected table entry.
   * 
   * @param row The selected table row
   * 
   * @return The file for the selected table row
   */
  public File getFileForRow(int row) {
    
    // The cell in FILE_NAME_COLUMN must hold a File object.
    return (File)getValueAt(row, FILE_NAME_COLUMN);
  }
  
  /**
   * Disables the in line editing of the list table cells.
   * 
   * @param rowIndex the row whose editability is to be queried
   * @param columnIndex the column whose editability is to be queried
   * @return false
   */
  public boolean isCellEditable(@SuppressWarnings("unused") int rowIndex, @SuppressWarnings("unused") int columnIndex) {
    // Always false, so no cell can be edited by the user. setValueAt still changes values
    // programmatically.
    return false;
  }
}
