/*
 * Holds the settings of one menu button, which SwipeMenuView reads once when it builds its button
 * views, so changing an item's fields afterwards does not reach views already built.
 */
package com.mimedex.swipemenu;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * One button of a swipe menu: title (size in px), icon, background and width in px.
 */
public class SwipeMenuItem {

	private Context mContext;
	private String title;
	protected Drawable icon;
	private Drawable background;
	private int titleColor;
	/**
	 * Title size in px; SwipeMenuView applies it only when above zero, so the default 0 keeps the
	 * TextView's own size.
	 */
	private int titleSize;
	/**
	 * Passed straight to the button's LinearLayout width, so the default 0 gives a button of no
	 * width and, when every item keeps it, a menu of width 0 that never swipes.
	 */
	private int width;

	public SwipeMenuItem(Context context) {
		mContext = context;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setIcon(int resId) {
		// Loads the drawable through the context given to the constructor; the subclass in
		// swipemenuExpandable writes the protected icon field directly instead.
		icon = mContext.getResources().getDrawable(resId);
	}

	public Drawable getIcon() {
		return icon;
	}

	public void setBackground(Drawable background) {
		this.background = background;
	}

	public Drawable getBackground() {
		return background;
	}

	public void setTitleColor(int titleColor) {
		this.titleColor = titleColor;
	}

	public int getTitleColor() {
		return titleColor;
	}

	public void setTitleSize(int titleSize) {
		this.titleSize = titleSize;
	}

	public int getTitleSize() {
		return titleSize;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getWidth() {
		return width;
	}
}
