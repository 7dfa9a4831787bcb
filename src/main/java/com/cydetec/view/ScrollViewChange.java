/*
 * A ListView that checks, when the finger lifts, for a mostly vertical swipe and reports it
 * through OnChangePager instead of letting the list handle the release. ACTION_DOWN records the
 * start point, and ACTION_UP compares it with the end point.
 */
package com.cydetec.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class ScrollViewChange extends ListView {

	int startX = 0;
	int startY = 0;

	int endX;
	int endY;
	
	private OnChangePager onChangePager;
	
	public void setOnChangePager(OnChangePager onChangePager) {
		this.onChangePager = onChangePager;
	}

	public ScrollViewChange(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ScrollViewChange(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScrollViewChange(Context context) {
		super(context);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startX = (int) ev.getX();
			startY = (int) ev.getY();
			break;
		case MotionEvent.ACTION_UP:
			endX = (int) ev.getX();
			endY = (int) ev.getY();
			// Swipes whose horizontal travel is equal or larger fall through to the ListView.
			if (Math.abs(startY - endY) > Math.abs(startX - endX)) {
				// Less than 10 px of vertical travel counts as a tap: 0 is reported and the
				// release is consumed.
				if (Math.abs(startY - endY) < 10) {
					if(onChangePager!=null){
						onChangePager.setOnChangePager(0);
					}
					return true;
				}
				// Without a listener, a long vertical swipe is passed on to the ListView; with
				// one, a start y of 300 and an end y of 100 report 1.
				if(onChangePager!=null){
					// -1: finger moved down, 1: finger moved up
					onChangePager.setOnChangePager(startY - endY < 0 ? -1 : 1);
					return true;
				}
				
			}
			break;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}
	
	public interface OnChangePager{
		
		public void setOnChangePager(int page );
		
	}

}
