// Stand-in for the OS X application host (com.apple.eawt): handles files opened from the Finder.
package com.apple.eawt;

public interface OpenFilesHandler {
	void openFiles(AppEvent.OpenFilesEvent e);
}
