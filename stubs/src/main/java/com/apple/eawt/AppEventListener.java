// Stand-in for the OS X application host (com.apple.eawt): marker for host event listeners.
package com.apple.eawt;

public interface AppEventListener {
}
