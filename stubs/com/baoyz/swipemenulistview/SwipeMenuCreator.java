package com.baoyz.swipemenulistview;

/**
 * Replacement of the swipe-menu list library's SwipeMenuCreator (served by no registry): fills the menu of
 * each row of a SwipeMenuListView.
 */
public interface SwipeMenuCreator {
	void create(SwipeMenu menu);
}
