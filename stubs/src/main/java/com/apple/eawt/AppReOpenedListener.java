// Stand-in for the OS X application host (com.apple.eawt): told when the Dock icon is clicked again.
package com.apple.eawt;

public interface AppReOpenedListener extends AppEventListener {
	void appReOpened(AppEvent.AppReOpenedEvent e);
}
