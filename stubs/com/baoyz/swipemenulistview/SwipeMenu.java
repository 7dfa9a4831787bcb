package com.baoyz.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

/**
 * Replacement of the swipe-menu list library's SwipeMenu (served by no registry): the items a row of a
 * SwipeMenuListView shows when swiped aside, in the order they were added (that order is the index the
 * click listener reports).
 */
public class SwipeMenu {
	final List<SwipeMenuItem> items = new ArrayList<SwipeMenuItem>();

	SwipeMenu() {
	}

	public void addMenuItem(SwipeMenuItem item) {
		items.add(item);
	}
}
