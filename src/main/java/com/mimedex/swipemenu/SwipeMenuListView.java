/*
 * Wraps every row the caller's adapter returns in a SwipeMenuLayout, building a new row's menu
 * from the creator and the row's view type. Touch events go first to a SwipeTouchHelper and reach
 * the plain ListView handling only when it does not take them. A menu tap reaches the listener
 * with the position stored in the row at its last getView, and a false return lets the menu close.
 */
package com.mimedex.swipemenu;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView whose rows are wrapped with the menu the creator gives for their view type.
 * Menu taps report the adapter position, item taps the list position (headers counted).
 */
public class SwipeMenuListView extends ListView {

	public interface OnMenuItemClickListener {
		boolean onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	public interface LWItemClick {
		void onItemClick(int position);
	}

	private SwipeTouchHelper mSwipe;
	private SwipeMenuCreator mMenuCreator;
	private OnMenuItemClickListener mOnMenuItemClickListener;

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mSwipe = new SwipeTouchHelper(this);
	}

	public void setMenuCreator(SwipeMenuCreator menuCreator) {
		mMenuCreator = menuCreator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
		mOnMenuItemClickListener = onMenuItemClickListener;
	}

	public void setOnItemClick(final LWItemClick itemClick) {
		setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				itemClick.onItemClick(position);
			}
		});
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Every adapter set here is wrapped, so a convertView handed back to getView is one of the
		// wrappers made there, which its cast relies on.
		super.setAdapter(new MenuAdapter(adapter));
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// The helper is asked first; a true from it takes the gesture away from the ListView,
		// which still sees every event the helper leaves.
		return mSwipe.intercept(ev) || super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return mSwipe.touch(ev) || super.onTouchEvent(ev);
	}

	private class MenuAdapter implements ListAdapter {

		private ListAdapter mAdapter;

		MenuAdapter(ListAdapter adapter) {
			mAdapter = adapter;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The caller's adapter only ever sees the inner content view, never the wrapper, so it
			// can reuse its own row view as usual.
			View old = convertView == null ? null : ((SwipeMenuLayout) convertView).getContentView();
			View content = mAdapter.getView(position, old, parent);
			SwipeMenuLayout layout;
			// The same view coming back means the adapter reused it, so the wrapper and its menu
			// are kept and only snapped shut; a new content view gets a whole new wrapper and menu
			// even when a convertView was given.
			if (content == old) {
				layout = (SwipeMenuLayout) convertView;
				layout.closeMenu();
			} else {
				final SwipeMenu menu = new SwipeMenu(getContext());
				// The view type is set before the creator runs so it can give each row type its
				// own buttons; without a creator the menu has no buttons, its width stays 0 and
				// the row never swipes.
				menu.setViewType(getItemViewType(position));
				if (mMenuCreator != null) {
					mMenuCreator.create(menu);
				}
				SwipeMenuView menuView = new SwipeMenuView(menu) {
					@Override
					protected boolean onItemClick(int index) {
						// The position is read from the row at tap time, because a recycled row
						// holds the latest position set below, not the one from when it was built.
						return mOnMenuItemClickListener != null
								&& mOnMenuItemClickListener.onMenuItemClick(getLayout().getPosition(), menu, index);
					}
				};
				// Null interpolators reach the Scroller, which then uses its default easing.
				layout = new SwipeMenuLayout(content, menuView, null, null);
			}
			layout.setPosition(position);
			return layout;
		}

		@Override
		public int getCount() {
			return mAdapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return mAdapter.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return mAdapter.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return mAdapter.hasStableIds();
		}

		/**
		 * View types pass through unchanged, so the list recycles a wrapper only into a row of the
		 * same type and the menu built for that type still fits.
		 */
		@Override
		public int getItemViewType(int position) {
			return mAdapter.getItemViewType(position);
		}

		@Override
		public int getViewTypeCount() {
			return mAdapter.getViewTypeCount();
		}

		@Override
		public boolean isEmpty() {
			return mAdapter.isEmpty();
		}

		@Override
		public boolean areAllItemsEnabled() {
			return mAdapter.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			return mAdapter.isEnabled(position);
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			mAdapter.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			mAdapter.unregisterDataSetObserver(observer);
		}
	}
}
