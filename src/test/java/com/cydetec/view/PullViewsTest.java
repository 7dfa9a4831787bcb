/*
 * Drives PullableListView, PullToRefreshLayout and UpDataScrollView inside a Robolectric activity,
 * feeding them scroll-state calls or synthetic drags and counting the load and refresh callbacks
 * they fire. The loads and refreshes fields are bumped by the listeners the tests install. The
 * main looper is idled after attaching a view and after each gesture, so layout and posted
 * animations run before assertions read sizes, positions or the state label.
 */
package com.cydetec.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.torneza.ljabc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PullViewsTest {

	/**
	 * JUnit builds a new test object per method, so each test gets its own activity and its
	 * counters start at zero.
	 */
	private final Activity activity = Robolectric.setupActivity(Activity.class);
	private int loads, refreshes;

	/**
	 * Returns an unattached list whose load listener only increments loads; the caller attaches
	 * it.
	 */
	private PullableListView list(int rows) {
		List<String> items = new ArrayList<String>();
		for (int i = 0; i < rows; i++) {
			items.add("第" + i + "名");
		}
		PullableListView list = new PullableListView(activity);
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, items));
		list.setOnLoadListener(new PullableListView.OnLoadListener() {
			@Override
			public void onLoad(PullableListView pullableListView) {
				loads++;
			}
		});
		return list;
	}

	@Test
	public void scrollingToTheEndLoadsOnceUntilFinishLoading() {
		PullableListView list = list(30);
		activity.setContentView(list);
		// Layout must run first, or the list has no visible rows to judge whether its end is
		// reached.
		shadowOf(Looper.getMainLooper()).idle();
		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
		assertEquals(0, loads);

		// Selecting row 29 and idling 100 ms lays the list out with its last row visible, so the
		// next scroll-state change sees the end.
		list.setSelection(29);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
		// Both the touch and the idle transitions come while at the end, yet only one load counts,
		// so a load in progress blocks another.
		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertEquals(1, loads);
		// Once finishLoading is called and the list is still at the end, the next touch scroll
		// loads again, raising the count to 2.
		list.finishLoading();
		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
		assertEquals(2, loads);
	}

	@Test
	public void anEmptyListDoesNotLoad() {
		PullableListView list = list(0);
		activity.setContentView(list);
		shadowOf(Looper.getMainLooper()).idle();
		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
		assertEquals(0, loads);
	}

	@Test
	public void onlyAPullPastTheHeadRefreshes() {
		PullToRefreshLayout layout = new PullToRefreshLayout(activity);
		layout.addView(list(30));
		// Called by hand because the layout is built in code and no inflater calls it.
		layout.onFinishInflate();
		layout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				refreshes++;
			}
		});
		activity.setContentView(layout);
		shadowOf(Looper.getMainLooper()).idle();
		// A pull of exactly head pixels does not refresh and leaves the pull_to_refresh label,
		// while head*2+10 does refresh.
		int head = layout.findViewById(R.id.head_view).getHeight();
		TextView state = (TextView) layout.findViewById(R.id.state_tv);

		pull(layout, head);
		assertEquals(0, refreshes);
		assertEquals(activity.getString(R.string.pull_to_refresh), state.getText().toString());

		pull(layout, head * 2 + 10);
		assertEquals(1, refreshes);
		assertEquals(activity.getString(R.string.refreshing), state.getText().toString());
		// The succeed label shows at once; after two seconds of looper time the label is reset and
		// the head's top is -head, its full height above the layout.
		layout.refreshFinish(PullToRefreshLayout.SUCCEED);
		assertEquals(activity.getString(R.string.refresh_succeed), state.getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(activity.getString(R.string.pull_to_refresh), state.getText().toString());
		assertEquals(-head, layout.findViewById(R.id.head_view).getTop());
	}

	@Test
	public void aScrollViewPulledPastItsTopRefreshes() {
		UpDataScrollView scroll = new UpDataScrollView(activity);
		// A 2000-pixel-high child gives the view content to scroll; it starts at its top, where
		// the 200-pixel downward pull must call refresh.
		scroll.addView(new TextView(activity), new ViewGroup.LayoutParams(-1, 2000));
		scroll.onFinishInflate();
		scroll.setUpDataListner(new UpDataScrollView.UpDataListner() {
			@Override
			public void refresh() {
				refreshes++;
			}

			@Override
			public void loadMore() {
				loads++;
			}
		});
		activity.setContentView(scroll);
		shadowOf(Looper.getMainLooper()).idle();
		pull(scroll, 200);
		assertEquals(1, refreshes);
	}

	/**
	 * DOWN at y=100, ten MOVEs 10 ms apart each adding dy/10, then UP at 100+dy; with dy=50 the
	 * moves land at 105, 110 up to 150. Integer division can round early steps down, but the last
	 * MOVE and the UP always reach 100+dy.
	 */
	private void pull(View layout, int dy) {
		long t = SystemClock.uptimeMillis();
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		for (int i = 1; i <= 10; i++) {
			layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, 100 + dy * i / 10, 0));
		}
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 100, 100 + dy, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
