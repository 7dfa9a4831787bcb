/*
 * Orders VideoBean items by video id in string order while sortASC is true, and otherwise reports
 * every pair as equal.
 */
package com.pelbezo.player;

import java.util.Comparator;

public class VideoBeanComparable implements Comparator<VideoBean> {
	public static boolean sortASC = true;

	@Override
	public int compare(VideoBean o1, VideoBean o2) {
		if (sortASC) {
			String id1 = o1.getVideoid();
			String id2 = o2.getVideoid();
			return id1.compareTo(id2);
		}
		return 0;
	}
}
