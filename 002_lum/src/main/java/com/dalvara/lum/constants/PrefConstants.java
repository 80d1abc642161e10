package com.dalvara.lum.constants;

/**
 * Constant class for application preferences keys and default values.
 * 
 */
public class PrefConstants {
  
  //Whether to show the file list window on startup
  public static final String SHOW_FILELIST_ON_STARTUP = "showFileListOnStartup";
  /**
   * These key strings are saved in the user preferences. Renaming one loses the value already
   * stored under it.
   */
  public static final boolean SHOW_FILELIST_ON_STARTUP_DEFAULT = true;
  
  //Whether to show the file list window when application gets into foreground
  public static final String SHOW_FILELIST_ON_ACTIVATION = "showFileListOnActivation";
  public static final boolean SHOW_FILELIST_ON_ACTIVATION_DEFAULT = true;
  
  //Whether to clear the list on every file drop
  public static final String CLEAR_LIST_ON_FILE_DROP = "clearFileListOnFileDrop";
  public static final boolean CLEAR_LIST_ON_FILE_DROP_DEFAULT = false;
  
  //Whether to check for updates on application startup
  public static final String CHECK_FOR_UPDATES_ON_STARTUP = "checkForUpdatesOnStartup";
  public static final boolean CHECK_FOR_UPDATES_ON_STARTUP_DEFAULT = true;
  /**
   * This is a first-run flag. It starts true and is set to false once the user has answered, so
   * the prompt appears only once.
   */
  public static final String ASK_FOR_UPDATE_CHECK_ON_STARTUP = "askForOnlineUpdateOnStartup";
  public static final boolean ASK_FOR_UPDATE_CHECK_ON_STARTUP_DEFAULT = true;
  
  //Whether to show full filepath or just the file name 
  public static final String SHOW_FULL_FILEPATH_IN_LIST = "showFullFilepathInList";
  public static final boolean SHOW_FULL_FILEPATH_IN_LIST_DEFAULT = false;
  
  //Whether to ask for the anonymous key submission on startup
  public static final String ASK_FOR_ANONYMOUS_KEY_SUBMISSION_ON_STARTUP = "askForAnonymousKeySubmission";
  /**
   * Also a one-time flag. It is cleared after the anonymous key dialog has been answered.
   */
  public static final boolean ASK_FOR_ANONYMOUS_KEY_SUBMISSION_DEFAULT = true;
}
