/*
 * Tests the course detail screen against the backend. After logging in through Screens and opening
 * course 102, each test waits for the reply and then checks the header texts, the tab buttons
 * moving the pager and its indicator, and the drag gesture that collapses and expands the header.
 * It also checks the no-network view, which appears when the course cannot be loaded and asks
 * again when clicked.
 */
package com.cydetec.classdetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torneza.ljabc.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import backend.Serving;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ClassDetailActivityTest {
	@Rule
	public Serving serving = new Serving();

	@Test
	public void showsTheCourseWithItsDetailTabAndSwitchesTabs() throws Exception {
		Screens.login(serving, "systemId", "20160001", "1");
		final ClassDetailActivity activity = Screens.detail("1", "102");
		final TextView title = (TextView) activity.findViewById(R.id.tv_class_name);
		Serving.until(() -> title.getText().length() > 0);
		assertEquals("高效沟通十讲", title.getText().toString());
		View detail = activity.findViewById(R.id.scroll_detail_main);
		assertEquals("讲师：刘老师", Screens.text(detail, R.id.tv_class_techer));
		assertEquals("637人学习", Screens.text(detail, R.id.tv_person));
		assertEquals("适用对象：所有人", Screens.text(detail, R.id.tv_adapter));
		assertEquals("有效期：永久", Screens.text(detail, R.id.tv_time));

		ViewPager pager = (ViewPager) activity.findViewById(R.id.frame_list);
		activity.findViewById(R.id.rb_comment).performClick();
		assertEquals(2, pager.getCurrentItem());
		activity.findViewById(R.id.rb_catalogue).performClick();
		assertEquals(1, pager.getCurrentItem());
		View indicator = activity.findViewById(R.id.img_navigation);
		// The 720 px wide screen (360 dp at 2 px per dp) is split into three tabs, so the
		// catalogue tab, index 1, puts the indicator 240 px from the left.
		assertEquals(720 / 3, ((RelativeLayout.LayoutParams) indicator.getLayoutParams()).leftMargin);
	}

	private static void touch(ClassDetailActivity activity, int action, float y) {
		long now = SystemClock.uptimeMillis();
		// Every event is dispatched through the activity with the same x, so its touch handling
		// sees the whole vertical gesture as a finger would produce it; the idle after each one
		// lets posted layout steps run.
		MotionEvent event = MotionEvent.obtain(now, now, action, 100, y, 0);
		activity.dispatchTouchEvent(event);
		event.recycle();
		Screens.idle(20);
	}

	@Test
	public void anUpwardDragCollapsesTheHeaderAndADownwardOneExpandsIt() throws Exception {
		Screens.login(serving, "systemId", "20160001", "1");
		final ClassDetailActivity activity = Screens.detail("1", "102");
		Serving.until(() -> ((TextView) activity.findViewById(R.id.tv_class_name)).getText().length() > 0);
		View header = activity.findViewById(R.id.rl_title);
		View start = activity.findViewById(R.id.btn_detail_start);
		// Header height is a 16:9 cover across the 720 px width: 720 * 9 / 16 = 405 px.
		int cover = 720 * 9 / 16;

		touch(activity, MotionEvent.ACTION_DOWN, 1000);
		touch(activity, MotionEvent.ACTION_MOVE, 990);
		// While the finger is down, a 10 px upward move shifts the header up by the same 10 px.
		assertEquals(-10, ((RelativeLayout.LayoutParams) header.getLayoutParams()).topMargin);
		touch(activity, MotionEvent.ACTION_MOVE, 500);
		touch(activity, MotionEvent.ACTION_UP, 500);
		// Released after moving far past the cover, the header ends fully collapsed at 4 px beyond
		// the cover height: -409.
		assertEquals(-cover - 4, ((RelativeLayout.LayoutParams) header.getLayoutParams()).topMargin);
		assertEquals(View.VISIBLE, start.getVisibility());
		assertTrue("the tap ending a drag is not taken as a click", activity.intercept);

		touch(activity, MotionEvent.ACTION_DOWN, 500);
		touch(activity, MotionEvent.ACTION_MOVE, 510);
		touch(activity, MotionEvent.ACTION_MOVE, 1100);
		touch(activity, MotionEvent.ACTION_UP, 1100);
		// A downward drag from the collapsed state restores margin 0 and hides the start button
		// again.
		assertEquals(0, ((RelativeLayout.LayoutParams) header.getLayoutParams()).topMargin);
		assertEquals(View.GONE, start.getVisibility());
	}

	@Test
	public void aCourseThatCannotBeHadShowsTheNoNetworkView() throws Exception {
		Screens.login(serving, "systemId", "20160001", "1");
		// The backend has no course 999, so this request fails.
		final ClassDetailActivity activity = Screens.detail("1", "999");
		Serving.until(() -> activity.findViewById(R.id.rl_noweb).getVisibility() == View.VISIBLE);
		assertEquals("网络异常，请稍后再试", ShadowToast.getTextOfLatestToast());
		// The title stays empty, showing that no partial course data was applied.
		assertEquals("", ((TextView) activity.findViewById(R.id.tv_class_name)).getText().toString());
	}

	@Test
	public void theNoNetworkViewAsksForTheCourseAgain() throws Exception {
		Screens.login(serving, "systemId", "20160001", "1");
		// Removing the courses table makes the first request fail; putting the same object back
		// before the click lets the retry succeed.
		Object courses = serving.backend.data.remove("courses");
		final ClassDetailActivity activity = Screens.detail("1", "102");
		final View noWeb = activity.findViewById(R.id.rl_noweb);
		Serving.until(() -> noWeb.getVisibility() == View.VISIBLE);
		serving.backend.data.put("courses", courses);
		noWeb.performClick();
		Serving.until(() -> noWeb.getVisibility() == View.GONE);
		assertEquals("高效沟通十讲", ((TextView) activity.findViewById(R.id.tv_class_name)).getText().toString());
	}
}
