// Stand-in for the OS X application host (com.apple.eawt): told when the application comes to the front or goes to the back.
package com.apple.eawt;

public interface AppForegroundListener extends AppEventListener {
	void appRaisedToForeground(AppEvent.AppForegroundEvent e);

	void appMovedToBackground(AppEvent.AppForegroundEvent e);
}
