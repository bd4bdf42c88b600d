/*
 * Lets an item take a ready Drawable instead of a resource id, by writing the protected icon field
 * that SwipeMenuView reads.
 */
package com.mimedex.swipemenuExpandable;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.mimedex.swipemenu.SwipeMenuItem;

/**
 * A swipe menu item whose icon is given as a drawable.
 */
public class SwipeMenuItemExpandable extends SwipeMenuItem {

	public SwipeMenuItemExpandable(Context context) {
		super(context);
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}
}
