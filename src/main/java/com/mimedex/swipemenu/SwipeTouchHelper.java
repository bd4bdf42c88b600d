/*
 * Runs a small state machine per gesture: NONE, DOWN after a down, SWIPE once a row is dragged,
 * and EATEN when the down only closed another row's open menu. intercept sees every event first
 * and decides at the down and at the first clear move; touch then moves the row and, at up or
 * cancel, opens or closes it. mOpenView remembers the last row opened, so the next down elsewhere
 * can close it.
 */
package com.mimedex.swipemenu;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;

/**
 * Touch handling shared by the swipe lists. The list calls intercept from onInterceptTouchEvent
 * and touch from onTouchEvent. A horizontal move on a row with a menu drags the row; on release
 * the menu opens when more than half of it shows. A touch on another row closes an open menu
 * and is used for nothing else.
 */
public class SwipeTouchHelper {

	private static final int NONE = 0;
	private static final int DOWN = 1;
	private static final int SWIPE = 2;
	/**
	 * touch returns mState >= SWIPE, so both SWIPE and EATEN keep the gesture from the list.
	 */
	private static final int EATEN = 3;

	private AbsListView mList;
	private int mSlop;
	private int mState = NONE;
	private float mDownX;
	private float mDownY;
	private int mDownOffset;
	private SwipeMenuLayout mTouchView;
	private SwipeMenuLayout mOpenView;

	public SwipeTouchHelper(AbsListView list) {
		mList = list;
		mSlop = ViewConfiguration.get(list.getContext()).getScaledTouchSlop();
	}

	public boolean intercept(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDownX = ev.getX();
			mDownY = ev.getY();
			int position = mList.pointToPosition((int) mDownX, (int) mDownY);
			// A down on no row gives an invalid position whose child index yields null, and header
			// rows are not SwipeMenuLayouts, so mTouchView is null in both cases.
			View v = mList.getChildAt(position - mList.getFirstVisiblePosition());
			mTouchView = v instanceof SwipeMenuLayout ? (SwipeMenuLayout) v : null;
			// A down on any other row while one is open only closes that menu; returning true
			// sends the rest of the gesture to touch, which takes all of it.
			if (mOpenView != null && mOpenView.isOpen() && mOpenView != mTouchView) {
				mOpenView.smoothCloseMenu();
				mState = EATEN;
				return true;
			}
			// The offset at the down lets a drag go on from a half-open or open row.
			mDownOffset = mTouchView == null ? 0 : mTouchView.getOffset();
			mState = DOWN;
			return false;
		}
		return ev.getActionMasked() == MotionEvent.ACTION_MOVE && startSwipe(ev);
	}

	public boolean touch(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			return mState == EATEN;
		case MotionEvent.ACTION_MOVE:
			startSwipe(ev);
			if (mState == SWIPE) {
				// Leftward movement grows the offset: a down at x 500 on a closed row, now at x
				// 380, gives 0 + 120.
				mTouchView.swipe(mDownOffset + (int) (mDownX - ev.getX()));
			}
			return mState >= SWIPE;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			boolean used = mState >= SWIPE;
			if (mState == SWIPE) {
				// Only a release can open: with a 200 px menu, an offset of 101 opens and 100
				// closes, and a cancel always closes.
				if (ev.getActionMasked() == MotionEvent.ACTION_UP && mTouchView.getOffset() > mTouchView.getMenuWidth() / 2) {
					mTouchView.smoothOpenMenu();
					mOpenView = mTouchView;
				} else {
					mTouchView.smoothCloseMenu();
				}
			}
			mState = NONE;
			return used;
		}
		return mState >= SWIPE;
	}

	/** Starts a swipe on a clear horizontal move; a vertical one leaves the gesture to the list. */
	private boolean startSwipe(MotionEvent ev) {
		if (mState != DOWN) {
			return false;
		}
		float dx = Math.abs(ev.getX() - mDownX);
		float dy = Math.abs(ev.getY() - mDownY);
		// A vertical move past the slop that is at least as large as the horizontal one drops back
		// to NONE, so this gesture can no longer become a swipe.
		if (dy > mSlop && dy >= dx) {
			mState = NONE;
		} else if (dx > mSlop && mTouchView != null && mTouchView.getMenuWidth() > 0) {
			// The list is told the gesture is cancelled before the swipe takes it over.
			mState = NONE;
			MotionEvent cancel = MotionEvent.obtain(ev);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			mList.onTouchEvent(cancel);
			cancel.recycle();
			// The parent is also kept from intercepting, so an outer scrolling view does not take
			// the horizontal drag.
			if (mList.getParent() != null) {
				mList.getParent().requestDisallowInterceptTouchEvent(true);
			}
			mState = SWIPE;
			return true;
		}
		return false;
	}
}
