package com.dalvara.base.constants;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class AppConstants {

	/**
	 * Every preference node path begins with this prefix, for example "com/dalvara/application"
	 * for the global node.
	 */
	public final static String APPLICATION_PREFERENCES_NAME_PREFIX = "com/dalvara/";

	/**
	 * The date/time format used for storing dates in files.
	 */
	public final static DateFormat STORAGE_DATE_FORMAT = new SimpleDateFormat(
			"MM/dd/yyyy HH:mm:ss");

	public final static String APPLICATION_PREFERENCES_OBSERVER_PREFIX = "observer.";

	public final static String APPLICATION_PREFERENCES_WINDOW_PREFIX = "window.";

	public final static String SERVER_URL = "http://update-service.example";

}
