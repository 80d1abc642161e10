// Stand-in for the OS X application host (com.apple.eawt): handles a request to quit.
package com.apple.eawt;

public interface QuitHandler {
	void handleQuitRequestWith(AppEvent.QuitEvent e, QuitResponse response);
}
