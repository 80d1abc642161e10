// Stand-in for the OS X application host (com.apple.eawt): the answer a quit handler gives to a quit request.
package com.apple.eawt;

public class QuitResponse {
	public void performQuit() {
		System.exit(0);
	}

	public void cancelQuit() {
		System.out.println("quit cancelled");
	}
}
