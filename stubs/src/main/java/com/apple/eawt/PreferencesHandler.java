// Stand-in for the OS X application host (com.apple.eawt): handles the application menu's Preferences item.
package com.apple.eawt;

public interface PreferencesHandler {
	void handlePreferences(AppEvent.PreferencesEvent e);
}
