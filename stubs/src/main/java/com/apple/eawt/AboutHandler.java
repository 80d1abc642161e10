// Stand-in for the OS X application host (com.apple.eawt): handles the application menu's About item.
package com.apple.eawt;

public interface AboutHandler {
	void handleAbout(AppEvent.AboutEvent e);
}
