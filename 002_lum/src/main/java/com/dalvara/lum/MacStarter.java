package com.dalvara.lum;

import com.dalvara.base.Starter;
import com.dalvara.base.core.AbstractApplication;
import com.dalvara.lum.core.LockUnMaticApplication;

/**
 * The starter class which initializes the application object and starts the
 * processing.<br>
 * This is the Mac OS X version which sets the platform of the application
 * before starting it.
 * 
 * 
 */
public class MacStarter extends Starter {

  /**
   * The main method which starts the processing
   * 
   * @param arg
   *          The arguments passed by the command line
   */
  public static void main(@SuppressWarnings("unused") String[] arg) {

    // The platform has to be set before startApplication, so that the start runs with the OS X
    // setting already in place.
    AbstractApplication application = LockUnMaticApplication.getInstance();
    //Set the platform
    application.setPlatform(AbstractApplication.Platform.OS_X);
    //Start
    startApplication(application);
  }
}
