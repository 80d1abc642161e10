/*
 * Replaces the label's painting and preferred size, both splitting the text into lines the same
 * way, so the computed size fits what paint draws. The icon, if any, sits at the top left and the
 * text starts to its right after the icon-text gap.
 */
package com.dalvara.base.ui.basic;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.plaf.basic.BasicLabelUI;

/**
 * A label UI that draws the label's text line by line, lines ending with CRLF or LF, and sizes
 * the label to all lines.
 */
public class MultiLineLabelUI extends BasicLabelUI {

	private static String[] getLines(JLabel label) {
		String text = label.getText();
		// Null or empty text gives no lines; split drops trailing empty strings, so a text ending
		// in a line break adds no empty last line, e.g. "a\nb\n" gives two lines.
		return text == null || text.length() == 0 ? new String[0] : text.split("\r?\n");
	}

	@Override
	public Dimension getPreferredSize(JComponent c) {
		JLabel label = (JLabel) c;
		FontMetrics metrics = label.getFontMetrics(label.getFont());
		Insets insets = label.getInsets();
		int width = 0;
		for (String line : getLines(label)) {
			width = Math.max(width, metrics.stringWidth(line));
		}
		// At least one line's height, so an empty label keeps the height of one text line; three
		// lines at a font height of 15 give 45. The icon only raises this when it is taller.
		int height = Math.max(1, getLines(label).length) * metrics.getHeight();
		if (label.getIcon() != null) {
			width += label.getIcon().getIconWidth() + label.getIconTextGap();
			height = Math.max(height, label.getIcon().getIconHeight());
		}
		return new Dimension(width + insets.left + insets.right, height + insets.top + insets.bottom);
	}

	@Override
	public void paint(Graphics g, JComponent c) {
		JLabel label = (JLabel) c;
		FontMetrics metrics = label.getFontMetrics(label.getFont());
		Insets insets = label.getInsets();
		int x = insets.left;
		if (label.getIcon() != null) {
			label.getIcon().paintIcon(label, g, x, insets.top);
			x += label.getIcon().getIconWidth() + label.getIconTextGap();
		}
		g.setFont(label.getFont());
		g.setColor(label.getForeground());
		// The first baseline lies one ascent below the top inset, so the glyphs of the first line
		// start at the inset.
		int y = insets.top + metrics.getAscent();
		for (String line : getLines(label)) {
			g.drawString(line, x, y);
			y += metrics.getHeight();
		}
	}
}
