/*
 * Slides a list row's content and its menu together by one offset in pixels. Every offset change
 * goes through setOffset, which shows the menu only while the offset is positive and places both
 * children again at once, without a new layout pass. Finger drags call swipe directly, while
 * smoothOpenMenu and smoothCloseMenu run a Scroller stepped by a runnable re-posted about every 16
 * ms. Each swipe, smooth move or closeMenu first removes that pending runnable, so two movements
 * never fight over the offset.
 */
package com.mimedex.swipemenu;

import android.view.View;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.Scroller;

/**
 * A list row: the content view, and the menu view to its right. A left swipe moves both by the
 * offset (0 closed, menu width open); the menu is invisible while closed.
 */
public class SwipeMenuLayout extends FrameLayout {

	private View mContentView;
	private SwipeMenuView mMenuView;
	private Interpolator mCloseInterpolator;
	private Interpolator mOpenInterpolator;
	private Scroller mScroller;
	private int mOffset;
	private boolean mOpen;
	private int position;

	/**
	 * Steps the current Scroller: each run copies its x into the offset and re-posts itself until
	 * computeScrollOffset reports the scroll finished.
	 */
	private final Runnable mAnimation = new Runnable() {
		@Override
		public void run() {
			if (mScroller.computeScrollOffset()) {
				setOffset(mScroller.getCurrX());
				postDelayed(this, 16);
			}
		}
	};

	public SwipeMenuLayout(View contentView, SwipeMenuView menuView, Interpolator closeInterpolator,
			Interpolator openInterpolator) {
		super(contentView.getContext());
		mContentView = contentView;
		mMenuView = menuView;
		mCloseInterpolator = closeInterpolator;
		mOpenInterpolator = openInterpolator;
		mMenuView.setLayout(this);
		mMenuView.setVisibility(INVISIBLE);
		addView(contentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(menuView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	public View getContentView() {
		return mContentView;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public int getPosition() {
		return position;
	}

	public int getMenuWidth() {
		return mMenuView.getMeasuredWidth();
	}

	public int getOffset() {
		return mOffset;
	}

	public boolean isOpen() {
		return mOpen;
	}

	/** Follows the finger: offset clamped to 0..menu width. */
	public void swipe(int offset) {
		removeCallbacks(mAnimation);
		// Example: with a menu width of 200, a drag offset of 250 gives 200 and -30 gives 0, so
		// the content never moves right of its place or past the menu.
		setOffset(Math.max(0, Math.min(offset, getMenuWidth())));
	}

	public void smoothOpenMenu() {
		// mOpen is set when the animation starts, so isOpen is already true while the menu is
		// still sliding in.
		mOpen = true;
		smoothTo(getMenuWidth(), mOpenInterpolator);
	}

	public void smoothCloseMenu() {
		mOpen = false;
		smoothTo(0, mCloseInterpolator);
	}

	public void closeMenu() {
		mOpen = false;
		removeCallbacks(mAnimation);
		setOffset(0);
	}

	private void smoothTo(int offset, Interpolator interpolator) {
		removeCallbacks(mAnimation);
		// At the target already, no Scroller is made and the removed runnable is not posted again,
		// so nothing moves.
		if (offset != mOffset) {
			mScroller = new Scroller(getContext(), interpolator);
			// Scrolls x only, from the current offset by the signed difference, over 350 ms;
			// closing from 200 gives a dx of -200.
			mScroller.startScroll(mOffset, 0, offset - mOffset, 0, 350);
			post(mAnimation);
		}
	}

	private void setOffset(int offset) {
		mOffset = offset;
		mMenuView.setVisibility(offset > 0 ? VISIBLE : INVISIBLE);
		layoutChildren();
	}

	private void layoutChildren() {
		int w = getMeasuredWidth();
		// Content moves left by the offset and the menu starts where the content ends: with width
		// 1080, offset 200 and a 200-wide menu, the content spans -200..880 and the menu
		// 880..1080.
		mContentView.layout(-mOffset, 0, w - mOffset, mContentView.getMeasuredHeight());
		mMenuView.layout(w - mOffset, 0, w - mOffset + mMenuView.getMeasuredWidth(), mMenuView.getMeasuredHeight());
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChild(mContentView, widthMeasureSpec, heightMeasureSpec);
		int height = mContentView.getMeasuredHeight();
		// The menu gets no width limit, so its width is the sum of its buttons' widths, and
		// exactly the content's height, so the buttons fill the row.
		mMenuView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		// The row's size follows the content only; the menu lies outside it and shows only by
		// sliding in.
		setMeasuredDimension(resolveSize(mContentView.getMeasuredWidth(), widthMeasureSpec), height);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		layoutChildren();
	}
}
