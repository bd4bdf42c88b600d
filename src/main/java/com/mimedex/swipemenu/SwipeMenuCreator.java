package com.mimedex.swipemenu;

/*
 * 該接口規定了定義菜單的規範
 */
public interface SwipeMenuCreator {

	/*
	 * 定義菜單
	 */
    void create(SwipeMenu menu);
}
