package com.dalvara.lum.constants;

/**
 * LockUnMaticConstants
 *
 */
public class LockUnMaticConstants {
  
  //The article id of the web page for giving feedback of the application
  public static final int FEEDBACK_ARTICLE_ID = 113;

  /**
   * Prefix for preference keys that store column widths.
   */
  public static final String APPLICATION_PREFERENCES_COLWIDTH_PREFIX = "column_width.";
  
}
