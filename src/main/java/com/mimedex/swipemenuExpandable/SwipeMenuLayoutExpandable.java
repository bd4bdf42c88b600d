/*
 * Keeps a group index beside the child position SwipeMenuLayout already holds, so a menu tap can
 * name both the group and the child.
 */
package com.mimedex.swipemenuExpandable;

import android.view.View;
import android.view.animation.Interpolator;

import com.mimedex.swipemenu.SwipeMenuLayout;

/**
 * A device row with its swipe menu; it also keeps the row's group index.
 */
public class SwipeMenuLayoutExpandable extends SwipeMenuLayout {

	/**
	 * Stays 0 until setGroupindex runs; SwipeMenuViewExpandable reads it through a cast of its
	 * layout, so its row must be built as this class.
	 */
	private int groupIndex;

	public SwipeMenuLayoutExpandable(View contentView, SwipeMenuViewExpandable menuView,
			Interpolator closeInterpolator, Interpolator openInterpolator) {
		super(contentView, menuView, closeInterpolator, openInterpolator);
	}

	public void setGroupindex(int groupIndex) {
		this.groupIndex = groupIndex;
	}

	public int getGroupIndex() {
		return groupIndex;
	}
}
