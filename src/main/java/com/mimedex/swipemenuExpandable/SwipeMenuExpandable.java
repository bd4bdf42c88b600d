/*
 * Adds no behaviour to SwipeMenu; it gives the expandable list's creator and listeners a menu type
 * of their own.
 */
package com.mimedex.swipemenuExpandable;

import android.content.Context;

import com.mimedex.swipemenu.SwipeMenu;

/**
 * The swipe menu of a device row.
 */
public class SwipeMenuExpandable extends SwipeMenu {

	public SwipeMenuExpandable(Context context) {
		super(context);
	}
}
