/*
 * Holds the menu items for one swiped list row in insertion order, together with the Context used
 * to build them and the row's adapter view type.
 */
package com.mimedex.swipemenu;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The items a row shows when swiped left; the view type tells the creator which row it is for.
 */
public class SwipeMenu {

	private Context mContext;
	private List<SwipeMenuItem> mItems = new ArrayList<SwipeMenuItem>();
	private int mViewType;

	public SwipeMenu(Context context) {
		mContext = context;
	}

	public Context getContext() {
		return mContext;
	}

	public void addMenuItem(SwipeMenuItem item) {
		mItems.add(item);
	}

	public List<SwipeMenuItem> getMenuItems() {
		// Returns the live list, so a caller's changes alter this menu.
		return mItems;
	}

	public int getViewType() {
		return mViewType;
	}

	public void setViewType(int viewType) {
		// The view type is 0 until set.
		mViewType = viewType;
	}
}
