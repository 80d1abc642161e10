// Stand-in for the old xswingx buddy support (org.jdesktop.xswingx.BuddySupport): hands on to
// swingx-core's org.jdesktop.swingx.prompt.BuddySupport.
package org.jdesktop.xswingx;

import java.awt.Component;

import javax.swing.JTextField;

public class BuddySupport {
	public static void addRight(Component buddy, JTextField textField) {
		org.jdesktop.swingx.prompt.BuddySupport.addRight(buddy, textField);
	}
}
