/*
 * Sends menu taps to one OnSwipeItemClickListener along with this view and its menu, so the
 * listener can ask getGroupIndex and getPosition of the row. The menu then always closes, since
 * onItemClick returns false.
 */
package com.mimedex.swipemenuExpandable;

import com.mimedex.swipemenu.SwipeMenuView;

/**
 * The menu view of a device row; a tap reports the row's group and child position.
 */
public class SwipeMenuViewExpandable extends SwipeMenuView {

	public interface OnSwipeItemClickListener {
		void onItemClick(SwipeMenuViewExpandable view, SwipeMenuExpandable menu, int index);
	}

	private SwipeMenuExpandable mMenu;
	private OnSwipeItemClickListener onItemClickListener;

	public SwipeMenuViewExpandable(SwipeMenuExpandable menu, SwipeMenuListViewExpandable listView) {
		super(menu);
		mMenu = menu;
	}

	public void setOnSwipeItemClickListener(OnSwipeItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	public int getGroupIndex() {
		// Assumes its layout is a SwipeMenuLayoutExpandable; under a plain SwipeMenuLayout this
		// cast throws.
		return ((SwipeMenuLayoutExpandable) getLayout()).getGroupIndex();
	}

	public int getPosition() {
		return getLayout().getPosition();
	}

	@Override
	protected boolean onItemClick(int index) {
		if (onItemClickListener != null) {
			onItemClickListener.onItemClick(this, mMenu, index);
		}
		return false;
	}
}
