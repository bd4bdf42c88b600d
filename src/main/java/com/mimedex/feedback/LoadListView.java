/*
 * Calls ILoadListener2.onLoad when the list reaches its top. onScroll catches a move back to row
 * 0, and onScrollStateChanged catches the list coming to rest there. The isLoading flag blocks
 * further calls until the owner calls loadComplete.
 */
package com.mimedex.feedback;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * A ListView that asks for the next page when scrolled to its top (older records go in at the
 * top), once until loadComplete.
 */
public class LoadListView extends ListView implements AbsListView.OnScrollListener {

	public interface ILoadListener2 {
		void onLoad();
	}

	private ILoadListener2 mLoadListener;
	/**
	 * The first visible position from the previous onScroll; it tells a move to the top apart from
	 * staying there.
	 */
	private int mFirstVisibleItem;
	private boolean isLoading;

	public LoadListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The view is its own scroll listener; setting another listener from outside replaces it
		// and stops loading.
		setOnScrollListener(this);
	}

	public void setInterface(ILoadListener2 loadListener) {
		mLoadListener = loadListener;
	}

	public void loadComplete() {
		isLoading = false;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Coming back to the top from further down asks at once; a stop at the top asks too.
		if (firstVisibleItem == 0 && mFirstVisibleItem > 0) {
			load();
		}
		mFirstVisibleItem = firstVisibleItem;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE && mFirstVisibleItem == 0) {
			load();
		}
	}

	private void load() {
		// Without a listener, isLoading stays false, so a listener set later still gets the first
		// request.
		if (!isLoading && mLoadListener != null) {
			isLoading = true;
			mLoadListener.onLoad();
		}
	}
}
