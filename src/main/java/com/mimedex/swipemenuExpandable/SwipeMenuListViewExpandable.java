/*
 * Adds swipe menus to the pull-to-refresh expandable list, with a SwipeTouchHelper seeing each
 * event before XListView's own handling. setAdapter builds a SwipeMenuAdapterExpandable from the
 * group and child data, and its createMenu calls the stored creator. The menu listener is kept
 * here and also handed to that adapter, whichever of setAdapter and setOnMenuItemClickListener
 * runs first.
 */
package com.mimedex.swipemenuExpandable;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import com.mimedex.swipemenu.SwipeTouchHelper;
import com.mimedex.swipemenuXListView.XListView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The device list: child rows open their swipe menu on a left swipe.
 */
public class SwipeMenuListViewExpandable extends XListView {

	public interface OnSwipeMenuItemExpandABLEClickListener {
		void onMenuItemClick(int groupIndex, int position, SwipeMenuExpandable menu, int index);
	}

	private SwipeTouchHelper mSwipe;
	private SwipeMenuCreatorExpandable mMenuCreator;
	private OnSwipeMenuItemExpandABLEClickListener mOnMenuItemClickListener;
	/**
	 * Exposed through getters for the code that builds the rows; nothing in this class applies
	 * them itself.
	 */
	private Interpolator mOpenInterpolator = new DecelerateInterpolator();
	private Interpolator mCloseInterpolator = new DecelerateInterpolator();

	public SwipeMenuListViewExpandable(Context context, AttributeSet attrs) {
		super(context, attrs);
		mSwipe = new SwipeTouchHelper(this);
	}

	public void setMenuCreator(SwipeMenuCreatorExpandable menuCreator) {
		mMenuCreator = menuCreator;
	}

	public void setAdapter(Context context, ArrayList<HashMap<String, Object>> list,
			ArrayList<ArrayList<HashMap<String, Object>>> childList) {
		SwipeMenuAdapterExpandable adapter = new SwipeMenuAdapterExpandable(context, list, childList) {
			@Override
			public void createMenu(SwipeMenuExpandable menu) {
				// The creator is read each time a menu is built, not when the adapter is made, so
				// a setMenuCreator call after setAdapter still takes effect.
				if (mMenuCreator != null) {
					mMenuCreator.create(menu);
				}
			}
		};
		// Passes whatever listener is set so far, possibly null; a later
		// setOnMenuItemClickListener reaches this adapter through the check there.
		adapter.setOnMenuItemClickListener(mOnMenuItemClickListener);
		setAdapter(adapter);
	}

	public void setOnMenuItemClickListener(OnSwipeMenuItemExpandABLEClickListener onMenuItemClickListener) {
		mOnMenuItemClickListener = onMenuItemClickListener;
		// Only an adapter made by setAdapter above gets the new listener.
		if (getExpandableListAdapter() instanceof SwipeMenuAdapterExpandable) {
			((SwipeMenuAdapterExpandable) getExpandableListAdapter()).setOnMenuItemClickListener(onMenuItemClickListener);
		}
	}

	public Interpolator getOpenInterpolator() {
		return mOpenInterpolator;
	}

	public Interpolator getCloseInterpolator() {
		return mCloseInterpolator;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Events the helper takes never reach XListView, so a horizontal drag or a menu-closing
		// touch does not also pull the refresh header.
		return mSwipe.intercept(ev) || super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return mSwipe.touch(ev) || super.onTouchEvent(ev);
	}
}
