/*
 * Computes sizes and bounds from the container's children on each call, so it keeps no state and
 * the add and remove callbacks have nothing to do. Hidden components take no space, and the
 * minimum size equals the preferred size.
 */
package com.dalvara.base.ui.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * Stacks the visible components from top to bottom, each at its preferred height and the full
 * width of the container.
 */
public class VerticalFlowLayout implements LayoutManager {

	@Override
	public void addLayoutComponent(String name, Component component) {
	}

	@Override
	public void removeLayoutComponent(Component component) {
	}

	@Override
	public Dimension preferredLayoutSize(Container parent) {
		Insets insets = parent.getInsets();
		// Height starts at the vertical insets and adds each visible child's preferred height;
		// insets 5 and 5 with children of 20 and 30 give 60.
		Dimension size = new Dimension(0, insets.top + insets.bottom);
		for (Component component : parent.getComponents()) {
			if (component.isVisible()) {
				Dimension preferred = component.getPreferredSize();
				size.width = Math.max(size.width, preferred.width);
				size.height += preferred.height;
			}
		}
		size.width += insets.left + insets.right;
		return size;
	}

	@Override
	public Dimension minimumLayoutSize(Container parent) {
		return preferredLayoutSize(parent);
	}

	@Override
	public void layoutContainer(Container parent) {
		Insets insets = parent.getInsets();
		// Every visible child gets the full inner width, not its preferred width; children past
		// the container's bottom are still placed there and get clipped.
		int width = parent.getWidth() - insets.left - insets.right;
		int y = insets.top;
		for (Component component : parent.getComponents()) {
			if (component.isVisible()) {
				int height = component.getPreferredSize().height;
				component.setBounds(insets.left, y, width, height);
				y += height;
			}
		}
	}
}
