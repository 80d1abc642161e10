// Stand-in for the old xswingx prompt support (org.jdesktop.xswingx.PromptSupport): hands on to
// swingx-core's org.jdesktop.swingx.prompt.PromptSupport.
package org.jdesktop.xswingx;

import javax.swing.text.JTextComponent;

public class PromptSupport {
	public static void setPrompt(String promptText, JTextComponent textComponent) {
		org.jdesktop.swingx.prompt.PromptSupport.setPrompt(promptText, textComponent);
	}
}
