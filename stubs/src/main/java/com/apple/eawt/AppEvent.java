// Stand-in for the OS X application host (com.apple.eawt): the events the host hands to handlers and listeners.
package com.apple.eawt;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppEvent {
	public static class AboutEvent extends AppEvent {
	}

	public static class PreferencesEvent extends AppEvent {
	}

	public static class QuitEvent extends AppEvent {
	}

	public static class AppReOpenedEvent extends AppEvent {
	}

	public static class AppForegroundEvent extends AppEvent {
	}

	public static class OpenFilesEvent extends AppEvent {
		private final List<File> files;

		public OpenFilesEvent(List<File> files) {
			this.files = Collections.unmodifiableList(new ArrayList<File>(files));
		}

		public List<File> getFiles() {
			return files;
		}
	}
}
