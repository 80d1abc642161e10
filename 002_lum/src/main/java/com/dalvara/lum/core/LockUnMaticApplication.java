package com.dalvara.lum.core;

import com.dalvara.base.core.AbstractApplication;
import com.dalvara.base.ui.frame.AbstractApplicationWindow;
import com.dalvara.base.util.ApplicationUtilities;
import com.dalvara.base.util.ui.frame.AboutBoxFrame;
import com.dalvara.lum.constants.LockUnMaticConstants;
import com.dalvara.lum.constants.PrefConstants;
import com.dalvara.lum.ui.frame.FileListFrame;
import com.dalvara.lum.ui.frame.PreferencesFrame;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

/**
 * The LockUnMaticApplication class.<BR>
 * Singleton class representing the started application.<BR>
 * It uses the generic user interface manager for handling its windows.
 * 
 * 
 */
public class LockUnMaticApplication extends AbstractApplication {

  //The logger instance
  private final Logger logger = Logger
      .getLogger(LockUnMaticApplication.class.getName());
  
  //The application version
  private final double     applicationVersion = 1.5;
  
  //The application name
  private String applicationName = "Lock-UnMatic";
  
  //The collection of actual files to be opened
  private List<File> listOfFilesToOpen = new ArrayList<File>();
  /**
   * Collects the files passed to handleOpenFile and imports them in one batch. A batch is handed
   * over once no new file has arrived for 900 ms. For example, three files dropped 100 ms apart
   * are imported together, roughly 900 to 1150 ms after the last one.
   */
  private Thread openFileHandler = new Thread(new Runnable() {
    @SuppressWarnings("synthetic-access")
    private List<File> addedFiles = new ArrayList<File>();
    public void run() {
      long timeOfLastFileAdded = System.currentTimeMillis();
      //Endless loop, runs as long as the program runs
      while(true) {
        try {
          synchronized (listOfFilesToOpen) {
            //Wait for a file to be added or the timeout to happen
            listOfFilesToOpen.wait(250);
            //Fetch all files to the collection of new files
            while (listOfFilesToOpen.size() > 0) {
              // The list is drained while holding the lock, so handleOpenFile cannot add to it at
              // the same time.
              File newFile = listOfFilesToOpen.remove(0);
              addedFiles.add(newFile);
              timeOfLastFileAdded = System.currentTimeMillis();
            }
          }
          if (System.currentTimeMillis() - timeOfLastFileAdded > 900 && addedFiles.size() > 0) {
            // The timestamp is reset so the same pending batch is not posted again on every 250 ms
            // pass while the event thread has not yet cleared it.
            timeOfLastFileAdded = System.currentTimeMillis();
            //Call list window and add all files at once
            EventQueue.invokeLater(new Runnable() {
              public void run() {
                // The frame is looked up on the event thread. If none exists, one is created
                // first.
                FileListFrame fileListFrame = getUIManager().getLastRegisteredApplicationWindow(FileListFrame.class);
                if (fileListFrame == null) {
                  showFileListWindow();
                  fileListFrame = getUIManager().getLastRegisteredApplicationWindow(FileListFrame.class);
                }
                if (fileListFrame != null) {
                  // The batch is taken only when a frame was obtained, else the files stay for
                  // the next round. It is taken under the lock that the handler thread adds under,
                  // so a file opened meanwhile stays for the next batch.
                  File[] batch;
                  synchronized (listOfFilesToOpen) {
                    batch = addedFiles.toArray(new File[0]);
                    addedFiles.clear();
                  }
                  fileListFrame.importFiles(batch);
                }
              }
            });
          }
        } catch (InterruptedException ie) {
          // An interrupt is only printed. The loop continues, so this thread never ends.
          ie.printStackTrace();
        }
      }
    } 
  });

  /**
   * Singleton Holder class which loads the Singleton class only for
   * the first call to getInstance().
   * 
   *
   */
  private static class SingletonHolder {

    /**
     * The single instance of the class
     */
    private static final LockUnMaticApplication theInstance = new LockUnMaticApplication();
  }

  /**
   * Static factory method to get the single instance of the class
   * 
   * @return The single instance
   */
  public static LockUnMaticApplication getInstance() {
    return SingletonHolder.theInstance;
  }

  /**
   * The private single constructor to prevent a public call
   */
  private LockUnMaticApplication() {
  }
  
  /**
   * Starts the application.<BR>
   * Shows the file list window, handles the startup dialogs, checks for
   * updates and starts the open file handler thread.
   */
  public void run() {
    
    // The check avoids building the message string when FINE logging is off.
    if (this.logger.isLoggable(Level.FINE)) {
      this.logger.log(Level.FINE, "Application " + getApplicationName() + " " + getApplicationVersion() + " started!");
    }
    
    //Start the processing of the application later in the EDT
    EventQueue.invokeLater(new Runnable() {
      // Runs on the event thread because it creates windows and shows modal dialogs.
      public void run() {
        // Open the file list window on startup if the preference is set
        if (getPreferences().getBoolean(PrefConstants.SHOW_FILELIST_ON_STARTUP, PrefConstants.SHOW_FILELIST_ON_STARTUP_DEFAULT)) {
          showFileListWindow();
        }
        
        //Ask the user about the startup behavior
        handleStartupUserInteraction();
        
        // Check for updates if the preference is set
        if (getPreferences().getBoolean(PrefConstants.CHECK_FOR_UPDATES_ON_STARTUP, PrefConstants.CHECK_FOR_UPDATES_ON_STARTUP_DEFAULT)) {
          // This runs after handleStartupUserInteraction, so the answers from the first-run
          // dialogs already apply to this start.
          ApplicationUtilities.checkForUpdates(false, getPreferences().getBoolean("submitAnonymousKey", false));
        }
        
        //Start the open File handler thread
        openFileHandler.start();
      }
    });
  }
  
  /**
   * Method called when the application instance raises to foreground.
   * Shows the file list window if the preference is set.
   */
  public void handleAppRaisedToForeground() {
    // The base class handling runs before the list window is shown.
    super.handleAppRaisedToForeground();
    // Open the file list window on activation if the preference is set
    if (getPreferences().getBoolean(PrefConstants.SHOW_FILELIST_ON_ACTIVATION, PrefConstants.SHOW_FILELIST_ON_ACTIVATION_DEFAULT)) {
      showFileListWindow();
    }
  }
  
  /**
   * Handles the changes made by the user on application startup.
   */
  private void handleStartupUserInteraction() {
    int applicationStartupCount = getApplicationStartupCount();
    // The feedback page opens on exactly the 5th and the 30th start, unless "feedbackSent" is
    // true.
    if ((applicationStartupCount == 5 || applicationStartupCount == 30) && !getPreferences().getBoolean("feedbackSent", false)) {
      ApplicationUtilities.sendFeedback(LockUnMaticConstants.FEEDBACK_ARTICLE_ID);
    }
    //Ask only if the user has not been asked yet
    if (getPreferences().getBoolean(PrefConstants.ASK_FOR_UPDATE_CHECK_ON_STARTUP, PrefConstants.ASK_FOR_UPDATE_CHECK_ON_STARTUP_DEFAULT)) {
      //Ask for the enabling of the online update check at startup
      if (JOptionPane.showConfirmDialog(null, getMessage("EnableUpdateCheckOnStartup", new Object[] {getApplicationName()}), getLabel("CheckForUpdates"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.NO_OPTION) {
        // Only an explicit No disables the check. Closing the dialog counts as Yes.
        getPreferences().putBoolean(PrefConstants.CHECK_FOR_UPDATES_ON_STARTUP, false);
      }else{
        getPreferences().putBoolean(PrefConstants.CHECK_FOR_UPDATES_ON_STARTUP, true);
      }
      // Cleared after any answer, so this dialog is never shown again.
      getPreferences().putBoolean(PrefConstants.ASK_FOR_UPDATE_CHECK_ON_STARTUP, false);
    }
    if (getPreferences().getBoolean(PrefConstants.ASK_FOR_ANONYMOUS_KEY_SUBMISSION_ON_STARTUP, PrefConstants.ASK_FOR_ANONYMOUS_KEY_SUBMISSION_DEFAULT)) {
      //Ask for the enabling of the anonymous key submission
      if (JOptionPane.showOptionDialog(null, getMessage("EnableAnonymousKeySubmission", new Object[] {getApplicationName()}), 
          getLabel("AnonymousKeySubmission"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, 
          new String[] {getLabel("Yes"), getLabel("No")}, null) == JOptionPane.YES_OPTION) {
        // YES_OPTION is 0, which is the index of the first option ("Yes"). Closing the dialog
        // returns -1 and counts as No.
        getPreferences().putBoolean("submitAnonymousKey", true);
      }else{
        getPreferences().putBoolean("submitAnonymousKey", false);
      }
      getPreferences().putBoolean(PrefConstants.ASK_FOR_ANONYMOUS_KEY_SUBMISSION_ON_STARTUP, false);
    }
  }
  
  /**
   * Opens the list window.
   * Used for triggering the opening of the list window from the menu, on startup
   * or when files are dropped.
   */
  public void showFileListWindow() {
    
    //Find out if file list window already exists
    if (!getUIManager().hasRegisteredApplicationWindow(FileListFrame.class)) {
      //If file list does not exist, create new one ...
      FileListFrame frame = new FileListFrame();
      //Register it and give it the focus
      getUIManager().registerApplicationWindow(frame);
      getUIManager().showWindow(frame);
    }else{
      FileListFrame frame = getUIManager().getLastRegisteredApplicationWindow(FileListFrame.class);
      //Give it the focus
      getUIManager().showWindow(frame);
    }
  }
  
  /**
   * Called for opening a link from the help menu entry.
   * 
   */
  public void handleFeedback() {
    
    //Open feedback URL in browser
    ApplicationUtilities.sendFeedback(LockUnMaticConstants.FEEDBACK_ARTICLE_ID);
  }
  
  /**
   * Called for opening a link from the help menu entry.
   * 
   */
  public void handleDonation() {
    //Open donation URL in browser
    try {
      openURL(getLabel("DonateURL"));
    } catch (IOException ioe) {
      logger.log(Level.WARNING, "Unable to open the donation page!", ioe);
    }
  }
  
  /**
   * Allows the opening of a second file list window.
   */
  public void handleNewWindow() {
    
    // Fetched before the new frame is registered. Otherwise "last registered" would return the new
    // frame itself.
    AbstractApplicationWindow lastExplorerFrame = getUIManager().getLastRegisteredApplicationWindow(FileListFrame.class);
    FileListFrame frame = new FileListFrame();
    //Always register new file explorer windows
    getUIManager().registerApplicationWindow(frame);
    //If the last file explorer window is not null ...
    if (lastExplorerFrame != null) {
      //... get the bounds of the according window
      int x = lastExplorerFrame.getX();
      int y = lastExplorerFrame.getY();
      int width = lastExplorerFrame.getWidth();
      int height = lastExplorerFrame.getHeight();
      //... move the new window a little bit but don't grab the focus!
      frame.setLocation(x+20, y+20);
      frame.setSize(new Dimension(width, height));
      // false leaves the focus on the existing window.
      getUIManager().showWindow(frame, false);
    }else{
      //There was no other explorer window -> use default settings
      getUIManager().showWindow(frame);
    }
  }
  
  /**
   * Handles the global change of the full path show/hide setting.
   * 
   * @param menuItemName The name of the menu item to check
   */
  public void handleShowFullPath(String menuItemName) {
    //Get the current state of the file path setting
    boolean oldSetting = getPreferences().getBoolean(PrefConstants.SHOW_FULL_FILEPATH_IN_LIST, PrefConstants.SHOW_FULL_FILEPATH_IN_LIST_DEFAULT);
    //Switch the menu item state
    getUIManager().setMenuItemChecked(menuItemName, !oldSetting);
    //Save a changed preference value directly
    getPreferences().putBoolean(PrefConstants.SHOW_FULL_FILEPATH_IN_LIST, !oldSetting);
    
    List<FileListFrame> listOfExplorerWindows = getUIManager().getRegisteredApplicationWindows(FileListFrame.class);
    //Repaint all existing file list windows
    for (FileListFrame window : listOfExplorerWindows) {
      // Repainting makes the list windows show the toggled path setting.
      window.repaint();
    }
  }

  /**
   * Callback method for displaying the preferences window
   */
  public void handlePreferences() {
    if (!getUIManager().hasRegisteredApplicationWindow(PreferencesFrame.class)) {
      PreferencesFrame frame = new PreferencesFrame();
      //Register it and give it the focus
      getUIManager().registerApplicationWindow(frame);
      getUIManager().showWindow(frame);
    }else{
      PreferencesFrame frame = getUIManager().getLastRegisteredApplicationWindow(PreferencesFrame.class);
      //Give it the focus
      getUIManager().showWindow(frame);
    }
  }

  /**
   * Callback method for displaying the window containing information about the application
   */
  public void handleAbout() {
    if (!getUIManager().hasRegisteredApplicationWindow(AboutBoxFrame.class)) {
      //If the about box does not exist, create new one ...
      AboutBoxFrame frame = new AboutBoxFrame(LockUnMaticConstants.FEEDBACK_ARTICLE_ID);
      //Register it and give it the focus
      getUIManager().registerApplicationWindow(frame);
      //Fit the fixed size to the menu bar that registering added inside the window
      frame.pack();
      getUIManager().showWindow(frame);
    }else{
      AboutBoxFrame frame = getUIManager().getLastRegisteredApplicationWindow(AboutBoxFrame.class);
      //Give it the focus
      getUIManager().showWindow(frame);
    }
  }
  
  /**
   * Returns the version of this application
   * 
   * @return The version of this application as double
   */
  public double getApplicationVersion() {
    return this.applicationVersion;
  }
  
  /**
   * Returns the name of this application
   * 
   * @return The name of this application
   * 
   */
  public String getApplicationName() {
    return this.applicationName;
  }

  /**
   * Callback to indicate that the method will handle the quit of the application
   * (the exit will be made by the application). It also performs any actions necessary
   * prior to the exit of the application.
   * 
   * @return true Boolean indicator that the method will take care of exiting the application
   */
  public boolean handleQuit() {
    
    PreferencesFrame preferencesFrame = getUIManager().getLastRegisteredApplicationWindow(PreferencesFrame.class);
    //If the preferences window is still open store its changes
    if (preferencesFrame != null) {
      // An open preferences window is saved first, so its edits are included in the flush below.
      preferencesFrame.saveChanges();
    }
    //Save changed preferences
    flushPreferences();
    //Save the positions of the open windows
    getUIManager().saveWindowPositions();
    
    if (this.logger.isLoggable(Level.FINE)) {
      this.logger.log(Level.FINE, "Application shutting down!");
    }
    // true tells the caller that exiting is handled here.
    return true;
  }
  
  /**
   * Returns if the application is implemented as an agent which does
   * not require the display of an application main menu on startup.
   * 
   * @return <code>true</code> if the application is implemented as an agent
   */
  public boolean isAgent() {
    return false;
  }

  /**
   * Callback method for handling arguments passed by drag and drop
   * on the application icon or by double clicking on files associated
   * with the application.
   * 
   * @param filePathToOpen The path of the file to open
   */
  public void handleOpenFile(String filePathToOpen) {
    
    // Uses the same lock the handler thread waits on. The notify wakes it before its 250 ms
    // timeout.
    synchronized (this.listOfFilesToOpen) {
      //Add the new file to the collection and notify the thread
      this.listOfFilesToOpen.add(new File(filePathToOpen));
      this.listOfFilesToOpen.notify();
    }
  }
}
