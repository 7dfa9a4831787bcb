/*
 * Tests the home tab: banners, quick cells and the grouped course list, which share one
 * RecyclerView with a progress row, a banner head and a footer. It checks pull-to-refresh and
 * load-more paging, and where each banner, cell and course leads: SDK_WebApp pages carrying the
 * session parameters, ClassDetailActivity for free courses, and a bind dialog for phone users on
 * employee cells. start logs in and waits until the list holds more than its three fixed rows, so
 * later tests can count on courses being there.
 */
package com.cydetec.main.fragment;

import static com.cydetec.main.Screens.row;
import static com.cydetec.main.Screens.settle;
import static com.cydetec.main.Screens.title;
import static com.cydetec.main.Screens.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.QuareTo.integrate.SDK_WebApp;
import com.cydetec.classdetail.ClassDetailActivity;
import com.cydetec.classification.SearchActivity;
import com.cydetec.classification.WebViewActivity;
import com.cydetec.login.BindSystemActivity;
import com.cydetec.main.ClassListActivity;
import com.cydetec.main.ExamActivity;
import com.cydetec.main.MainActivity;
import com.cydetec.main.Screens;
import com.torneza.ljabc.R;

import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.Serving;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {
	@Rule
	public Serving serving = new Serving();
	private MainActivity main;
	private View home;
	private RecyclerView list;
	private String sessionId;

	/** The main screen of the account, once the home page has its courses. */
	private void start(String account) throws Exception {
		sessionId = Screens.login(serving.backend, account);
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
			if (fragment instanceof HomeFragment) {
				home = fragment.getView();
			}
		}
		list = (RecyclerView) home.findViewById(R.id.class_item_show);
		// With no groups the list holds exactly three rows, so more than three means the courses
		// have arrived.
		Serving.until(() -> list.getAdapter().getItemCount() > 3);
		settle();
	}

	private Intent next() {
		return shadowOf(main).getNextStartedActivity();
	}

	private String page(Intent intent) {
		assertEquals(SDK_WebApp.class.getName(), intent.getComponent().getClassName());
		return intent.getStringExtra("url");
	}

	/** A finger down at the first point, moved through the others, up at the last. */
	private void drag(float... ys) {
		// Each event comes 100 ms after the one before, so the spacing between the points sets the
		// drag's speed.
		touch(list, MotionEvent.ACTION_DOWN, ys[0]);
		for (int i = 1; i < ys.length; i++) {
			touch(list, MotionEvent.ACTION_MOVE, ys[i]);
		}
		// The finger lifts at the last point, so the up event adds no movement.
		touch(list, MotionEvent.ACTION_UP, ys[ys.length - 1]);
	}

	private void clickRow(int position) {
		row(list, position).performClick();
	}

	@Test
	public void theHomePageShowsTheBannersAndTheGroupedCourses() throws Exception {
		start("20160001");
		assertEquals(3, ((ViewGroup) home.findViewById(R.id.navigation_group)).getChildCount());
		assertEquals(5, ((ViewPager) home.findViewById(R.id.bannerViewPager)).getAdapter().getCount());
		// progress, banner head, three groups of a title and four courses, footer
		assertEquals(18, list.getAdapter().getItemCount());
		assertEquals("精品推荐", title(list, 2, R.id.title_name));
		assertEquals(View.VISIBLE, row(list, 2).findViewById(R.id.intent_search).getVisibility());
		View card = row(list, 3);
		assertEquals("学区房常识", ((TextView) card.findViewById(R.id.title)).getText().toString());
		assertEquals("2603人次学习", ((TextView) card.findViewById(R.id.person)).getText().toString());
		assertEquals(View.VISIBLE, card.findViewById(R.id.type).getVisibility());
		// Cards in the first groups take less than half the width, two to a row; the new-courses
		// group's cards are wider than half.
		assertTrue(card.getWidth() < list.getWidth() / 2);
		assertEquals("公开课", title(list, 7, R.id.title_name));
		assertEquals("新课上架", title(list, 12, R.id.title_name));
		assertEquals(View.GONE, row(list, 12).findViewById(R.id.intent_search).getVisibility());
		assertEquals("会议主持", title(list, 13, R.id.title));
		assertTrue(row(list, 13).getWidth() > list.getWidth() / 2);
	}

	@Test
	public void pullingDownRefreshesAndPullingUpAtTheEndLoadsMore() throws Exception {
		start("20160001");
		// Pulling down from 100 to 260 at the top of the list starts a refresh.
		drag(100, 120, 200, 260);
		// the next batch: six courses a group
		Serving.until(() -> list.getAdapter().getItemCount() == 24);
		assertEquals("住宅户型解读", title(list, 3, R.id.title));

		// The first load at the end adds two rows, the second finds nothing more and adds none.
		for (int more : new int[] { 2, 0 }) {
			final int count = list.getAdapter().getItemCount();
			row(list, count - 1);
			// Dragging from 400 up to 20 at the last row pushes past the end and asks for the next
			// page.
			drag(400, 380, 300, 50, 20);
			// The sleep gives a late load time to land, so a count that should not change is
			// checked after it.
			Thread.sleep(300);
			Serving.until(() -> list.getAdapter().getItemCount() == count + more);
		}
		assertEquals("汇报写作", title(list, 24, R.id.title));

		// a refresh after the loads (pulled from the progress row at the top) loads from the second page again
		row(list, 0);
		// After the refresh the count returns to 24 and the next load again adds two rows, showing
		// the page count starts over.
		drag(10, 30, 110, 170);
		Serving.until(() -> list.getAdapter().getItemCount() == 24);
		row(list, 23);
		drag(400, 380, 300, 50, 20);
		Thread.sleep(300);
		Serving.until(() -> list.getAdapter().getItemCount() == 26);
	}

	@Test
	public void withoutCoursesTheFooterShowsBelowTheBanners() throws Exception {
		serving.backend.data.put("homeGroups", new JSONArray());
		Screens.login(serving.backend, "20160001");
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		list = (RecyclerView) main.findViewById(R.id.class_item_show);
		Serving.until(() -> list.getAdapter().getItemCount() == 3);
		// With empty homeGroups the three rows are progress, banner head and footer; the footer
		// must be its own view, not the progress row's.
		assertNotSame(row(list, 0), row(list, 2));
	}

	@Test
	public void theQuickCellsOpenTheirPages() throws Exception {
		start("20160001");
		RecyclerView cells = (RecyclerView) home.findViewById(R.id.recycleview_demo);
		// Each cell's url is this user part plus the cell's flags; cell 5 starts nothing.
		String user = "sessionId=" + sessionId + "&uId=20160001&weibuUser=1";
		row(cells, 0).performClick();
		assertEquals("schedule.html?" + user, page(next()));
		row(cells, 1).performClick();
		assertEquals(ExamActivity.class.getName(), next().getComponent().getClassName());
		row(cells, 2).performClick();
		assertEquals("learnedKnowledge.html?" + user + "&isZSD=1", page(next()));
		row(cells, 3).performClick();
		assertEquals("learnedKnowledge.html?" + user + "&isbx=1&isZSD=0", page(next()));
		row(cells, 4).performClick();
		assertEquals("lectureHall.html?" + user + "&isZSD=0", page(next()));
		row(cells, 5).performClick();
		assertEquals(null, next());
	}

	@Test
	public void aPhoneUserIsAskedToBindASystemIdForTheEmployeesCells() throws Exception {
		start("13900000003");
		RecyclerView cells = (RecyclerView) home.findViewById(R.id.recycleview_demo);
		// Cell 3 is for employees, so the phone user gets the dialog; its rl_lj button opens
		// BindSystemActivity with type 2.
		row(cells, 3).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("您还不是海岸员工，没有搏学争霸成绩", ((TextView) dialog.findViewById(R.id.tv_msg)).getText().toString());
		dialog.findViewById(R.id.rl_lj).performClick();
		Intent bind = next();
		assertEquals(BindSystemActivity.class.getName(), bind.getComponent().getClassName());
		assertEquals(2, bind.getIntExtra("type", -1));
		// Cell 0 is also for employees, while cell 4, the lecture hall, opens for phone users too.
		row(cells, 0).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(null, next());
		row(cells, 4).performClick();
		assertTrue(page(next()).startsWith("lectureHall.html?"));
	}

	@Test
	public void aCourseOpensWhereItsKindLeads() throws Exception {
		start("20160001");
		String user = "&sessionId=" + sessionId + "&uId=20160001&weibuUser=1";
		// Group titles sit at 2, 7 and 12, so courses are at 3 to 6, 8 to 11 and 13 to 16.
		clickRow(3); // offline
		assertEquals("offlinePrograms2.html?courseId=127" + user, page(next()));
		clickRow(4); // paid video
		assertEquals("onlineCourses.html?courseId=129" + user, page(next()));
		clickRow(5); // live
		assertEquals("onlineCourses.html?courseId=121" + user, page(next()));
		clickRow(10); // free audio
		Intent detail = next();
		assertEquals(ClassDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("2", detail.getStringExtra("type"));
		assertEquals("110", detail.getStringExtra("courseId"));
		clickRow(8); // paid audio
		assertEquals("onlineCourses.html?courseId=104" + user, page(next()));
		clickRow(14); // free video
		assertEquals("123", next().getStringExtra("courseId"));

		// The first group's "more" opens ClassListActivity as type 1 with its group number as
		// resulttype.
		row(list, 2).findViewById(R.id.intent_search).performClick();
		Intent more = next();
		assertEquals(ClassListActivity.class.getName(), more.getComponent().getClassName());
		assertEquals(1, more.getIntExtra("type", -1));
		assertEquals("精品推荐", more.getStringExtra("name"));
		assertEquals(1, more.getIntExtra("resulttype", -1));

		home.findViewById(R.id.serch_backgroud).performClick();
		assertEquals(SearchActivity.class.getName(), next().getComponent().getClassName());
	}

	@Test
	public void aBannerOpensItsWebPageOrItsCourse() throws Exception {
		start("20160001");
		// Row 1 is the banner head; scrolling it into view lays out the pager before banners are
		// read.
		row(list, 1);
		ViewPager banners = (ViewPager) home.findViewById(R.id.bannerViewPager);
		banner(banners, 2).performClick();
		Intent web = next();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://app.courses.example/activity/spring.html", web.getStringExtra("url"));
		banner(banners, 3).performClick();
		Intent detail = next();
		assertEquals(ClassDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("10", detail.getStringExtra("type"));
		assertEquals("105", detail.getStringExtra("courseId"));
		banner(banners, 1).performClick();
		assertTrue(page(next()).startsWith("onlineCourses.html?courseId=101&"));
	}

	/** The banner page shown at position. */
	private static View banner(ViewPager banners, int position) {
		// Changing page without animation and settling puts the pager straight at the page, so its
		// scroll offset is final.
		banners.setCurrentItem(position, false);
		settle();
		for (int i = 0; i < banners.getChildCount(); i++) {
			// The shown page is the child whose left edge equals the pager's scroll offset; null
			// if no child lines up.
			if (banners.getChildAt(i).getLeft() == banners.getScrollX()) {
				return banners.getChildAt(i);
			}
		}
		return null;
	}
}
