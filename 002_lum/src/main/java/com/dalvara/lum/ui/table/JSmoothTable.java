/*
 * Table that scrolls a fixed 60 pixels per unit step and per block step in both directions,
 * whatever the visible area or row heights.
 */
package com.dalvara.lum.ui.table;

import java.awt.Rectangle;

import javax.swing.JTable;
import javax.swing.table.TableModel;

public class JSmoothTable extends JTable {

	public JSmoothTable(TableModel model) {
		super(model);
	}
	
	public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction){
		return 60;
	}
	
	public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction){
		return 60;
	}
	
	
}
