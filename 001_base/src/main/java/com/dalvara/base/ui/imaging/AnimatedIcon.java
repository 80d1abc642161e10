package com.dalvara.base.ui.imaging;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.ImageObserver;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * An icon that keeps an animated image moving in the component it is painted in.
 */
public class AnimatedIcon implements Icon, ImageObserver {

	private final ImageIcon imageIcon;

	private Component component;

	public AnimatedIcon(ImageIcon imageIcon) {
		this.imageIcon = imageIcon;
	}

	@Override
	public void paintIcon(Component c, Graphics g, int x, int y) {
		component = c;
		g.drawImage(imageIcon.getImage(), x, y, this);
	}

	@Override
	public int getIconWidth() {
		return imageIcon.getIconWidth();
	}

	@Override
	public int getIconHeight() {
		return imageIcon.getIconHeight();
	}

	/**
	 * Repaints the component for each new frame while it is showing.
	 */
	@Override
	public boolean imageUpdate(Image image, int flags, int x, int y, int width, int height) {
		if (component == null || !component.isShowing()) {
			return false;
		}
		component.repaint();
		return (flags & (ALLBITS | ABORT)) == 0;
	}
}
