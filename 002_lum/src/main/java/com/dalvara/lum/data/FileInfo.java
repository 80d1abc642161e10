package com.dalvara.lum.data;

import java.util.ArrayList;
import java.util.List;

/**
 * This class wraps all the different informations which have to be collected
 * for a single file.
 * 
 * 
 */
public class FileInfo {

  //The list of processes accessing this file
  private List<String> listOfProcesses = new ArrayList<String>();
  //The list of process IDs accessing this file
  private List<Integer> listOfProcessIDs = new ArrayList<Integer>();
  //The list of user names accessing this file
  private List<String> listOfUsers = new ArrayList<String>();
  //Whether the file is write protected
  private boolean isWriteProtected = false;
  //Whether the file is marked for deletion
  private boolean isDeleted = false;
  
  /**
   * Adds a process to the list of processes and process IDs. 
   * 
   * @param processID The process id of the process to add
   * @param processName The process name of the process to add
   * @param username The username of the process to add
   */
  public void addProcess(int processID, String processName, String username) {
    
    // The three lists are parallel by index: an entry i describes one process across all three.
    int processIndex = this.listOfProcesses.indexOf(processName);
    int processIDIndex = this.listOfProcessIDs.indexOf(processID);
    int userIndex = this.listOfUsers.indexOf(username);
    // An entry is skipped only when the name, the ID and the user each already occur somewhere,
    // not necessarily at the same index. Otherwise all three values are appended together, which
    // keeps the lists aligned.
    if (processIndex == -1 || processIDIndex == -1 || userIndex == -1) {
      this.listOfProcesses.add(processName);
      this.listOfProcessIDs.add(processID);
      this.listOfUsers.add(username);
    }
  }
  
  /**
   * Returns the list of processes as an array
   * 
   * @return The list of processes as an array
   */
  public String[] getProcesses() {
    
    // Returns a new array, so changes to it do not affect the stored list. The other getters
    // behave the same way.
    return this.listOfProcesses.toArray(new String[0]);
  }
  
  /**
   * Returns the list of process IDs as an array
   * 
   * @return The list of process IDs as an array
   */
  public Integer[] getProcessIDs() {
    
    return this.listOfProcessIDs.toArray(new Integer[0]);
  }
  
  /**
   * Returns the list of user names as an array
   * 
   * @return The list of user names as an array
   */
  public String[] getUsers() {
    
    return this.listOfUsers.toArray(new String[0]);
  }
  
  /**
   * Returns whether this file is write protected
   * 
   * @return Whether this file is write protected
   */
  public boolean isWriteProtected() {
    return this.isWriteProtected;
  }
  
  /**
   * Sets whether this file is write protected
   * 
   * @param isWriteProtected Whether this file is write protected
   */
  public void setWriteProtected(boolean isWriteProtected) {
    this.isWriteProtected = isWriteProtected;
  }
  
  /**
   * Returns whether this file is marked for deletion
   * 
   * @return Whether this file is marked for deletion
   */
  public boolean isDeleted() {
    return this.isDeleted;
  }
  
  /**
   * Method for setting whether this file is marked for deletion
   * 
   * @param isDeleted Whether this file is marked for deletion
   */
  public void setDeleted(boolean isDeleted) {
    this.isDeleted = isDeleted;
  }
}
