/*
 * Tracks one pull per gesture: a down resets the pulled distance, and each move at the top of the
 * list adds its vertical step and resizes the header from the total. At up or cancel the pull
 * either becomes a refresh, with the header sized to its progress bar, or the header shuts.
 * mRefreshing blocks new pulls until stopRefresh hides the bar and shuts the header. Every event
 * still goes on to ExpandableListView, so the list scrolls as usual.
 */
package com.mimedex.swipemenuXListView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

/**
 * An ExpandableListView with a pull-to-refresh header. Pulling down at the top opens the header
 * by half the finger travel; releasing after a travel of at least the pull distance (px) calls
 * onRefresh, and the header shows a progress bar until stopRefresh. There is no pull-up loading.
 */
public class XListView extends ExpandableListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private IXListViewListener mListViewListener;
	/**
	 * Stays 0 until setXListViewListener runs, so until then any pull refreshes on release.
	 */
	private int mPullDistance;
	private boolean mEnablePullRefresh = true;
	private boolean mRefreshing;
	private float mLastY;
	private float mPulled;
	private FrameLayout mHeaderContent;
	private ProgressBar mProgressBar;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initHeader(context);
	}

	private void initHeader(Context context) {
		LinearLayout header = new LinearLayout(context);
		mHeaderContent = new FrameLayout(context);
		mProgressBar = new ProgressBar(context);
		mProgressBar.setVisibility(View.INVISIBLE);
		mHeaderContent.addView(mProgressBar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		// The header content starts with zero height, so the header takes no room until a pull.
		header.addView(mHeaderContent, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
		addHeaderView(header);
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
	}

	public void setPullLoadEnable(boolean enable) {
	}

	public void setXListViewListener(IXListViewListener listener, int pullDistance) {
		mListViewListener = listener;
		mPullDistance = pullDistance;
	}

	public void stopRefresh() {
		mRefreshing = false;
		mProgressBar.setVisibility(View.INVISIBLE);
		setHeaderHeight(0);
	}

	private void setHeaderHeight(int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderContent.getLayoutParams();
		lp.height = height;
		mHeaderContent.setLayoutParams(lp);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			// The down is recorded here as well as in onTouchEvent, because when a child consumes
			// the down the list's onTouchEvent never sees it.
			startPull(ev);
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			startPull(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			// Each move adds only its step since the last event, so moving the finger back up
			// shrinks the pull.
			float dy = ev.getY() - mLastY;
			mLastY = ev.getY();
			// A pull starts only at the top with a downward step, then follows the finger both
			// ways once begun.
			if (mEnablePullRefresh && !mRefreshing && getFirstVisiblePosition() == 0 && (mPulled > 0 || dy > 0)) {
				mPulled = Math.max(0, mPulled + dy);
				// Half the travel: a 300 px pull gives a 150 px header.
				setHeaderHeight((int) (mPulled / 2));
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			boolean up = ev.getActionMasked() == MotionEvent.ACTION_UP;
			if (mPulled > 0) {
				// A cancel never refreshes; with a pull distance of 200, a release after 250 px of
				// travel refreshes and one after 150 shuts the header.
				if (up && mPulled >= mPullDistance) {
					mRefreshing = true;
					mProgressBar.setVisibility(View.VISIBLE);
					// WRAP_CONTENT sizes the header to the now visible progress bar until
					// stopRefresh sets it back to 0.
					setHeaderHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
					if (mListViewListener != null) {
						mListViewListener.onRefresh();
					}
				} else {
					setHeaderHeight(0);
				}
				mPulled = 0;
			}
			break;
		}
		// The event always reaches ExpandableListView too, so pulling and list scrolling run
		// together.
		return super.onTouchEvent(ev);
	}

	private void startPull(MotionEvent ev) {
		mLastY = ev.getY();
		mPulled = 0;
	}
}
