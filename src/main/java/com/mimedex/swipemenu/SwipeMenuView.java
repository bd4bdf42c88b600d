/*
 * Builds one vertical cell per SwipeMenuItem in a horizontal row, with an optional icon above an
 * optional title and the item's index as the cell's tag. Cell taps come to onClick, which hands
 * the index to the overridable onItemClick and closes the menu unless it returns true. setLayout
 * must run before any tap, as the SwipeMenuLayout constructor does, since onClick calls the
 * layout.
 */
package com.mimedex.swipemenu;

import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The buttons behind a row, one view per menu item, the item index as tag. A tap reports the
 * index and closes the menu unless onItemClick returns true.
 */
public class SwipeMenuView extends LinearLayout implements View.OnClickListener {

	private SwipeMenuLayout mLayout;

	public SwipeMenuView(SwipeMenu menu) {
		super(menu.getContext());
		setOrientation(HORIZONTAL);
		int index = 0;
		for (SwipeMenuItem item : menu.getMenuItems()) {
			LinearLayout itemView = new LinearLayout(getContext());
			itemView.setOrientation(VERTICAL);
			itemView.setGravity(Gravity.CENTER);
			itemView.setBackgroundDrawable(item.getBackground());
			// Tags run 0, 1, 2 in menu order, so onClick recovers the index without keeping the
			// items.
			itemView.setTag(index++);
			itemView.setOnClickListener(this);
			if (item.getIcon() != null) {
				ImageView iv = new ImageView(getContext());
				iv.setImageDrawable(item.getIcon());
				itemView.addView(iv);
			}
			// An item with neither icon nor non-empty title still gives a cell that takes its
			// width and its taps.
			if (!TextUtils.isEmpty(item.getTitle())) {
				TextView tv = new TextView(getContext());
				tv.setText(item.getTitle());
				tv.setGravity(Gravity.CENTER);
				tv.setTextColor(item.getTitleColor());
				if (item.getTitleSize() > 0) {
					// The size is applied in raw pixels, not scaled sp.
					tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, item.getTitleSize());
				}
				itemView.addView(tv);
			}
			// Cell width is the item's px width and its height fills the row.
			addView(itemView, new LayoutParams(item.getWidth(), LayoutParams.MATCH_PARENT));
		}
	}

	void setLayout(SwipeMenuLayout layout) {
		mLayout = layout;
	}

	public SwipeMenuLayout getLayout() {
		return mLayout;
	}

	@Override
	public void onClick(View v) {
		if (!onItemClick((Integer) v.getTag())) {
			mLayout.smoothCloseMenu();
		}
	}

	/** Returns true to keep the menu open. */
	protected boolean onItemClick(int index) {
		return false;
	}
}
