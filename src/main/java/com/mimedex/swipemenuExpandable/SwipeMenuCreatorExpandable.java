package com.mimedex.swipemenuExpandable;

/*
 * 该接口规定了定义菜单的规范
 */
public interface SwipeMenuCreatorExpandable {

	/*
	 * 定义菜单
	 */
    void create(SwipeMenuExpandable menu);
}
