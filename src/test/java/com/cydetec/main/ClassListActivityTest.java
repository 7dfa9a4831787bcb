/*
 * Drives the course list screen against the Serving backend, opened either as a home group's
 * "more" list (type 1 with resulttype) or as a category child's list (type 2 with intentname). The
 * tests check paging and the footer row, the pictures shown for an empty or unreachable list, and
 * which screen each kind of course opens. open must run before rows, shown or next, because those
 * read the screen and list fields it sets.
 */
package com.cydetec.main;

import static com.cydetec.main.Screens.row;
import static com.cydetec.main.Screens.scrollToEnd;
import static com.cydetec.main.Screens.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.QuareTo.integrate.SDK_WebApp;
import com.cydetec.classdetail.ClassDetailActivity;
import com.torneza.ljabc.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.Serving;

@RunWith(RobolectricTestRunner.class)
public class ClassListActivityTest {
	@Rule
	public Serving serving = new Serving();
	private ClassListActivity screen;
	private RecyclerView list;

	/** From a home group's "more". */
	private void fromHome(int group, String name) {
		open(new Intent().putExtra("type", 1).putExtra("name", name).putExtra("resulttype", group));
	}

	/** From a category's child. */
	private void fromCategory(String name, String intentName) {
		open(new Intent().putExtra("type", 2).putExtra("name", name).putExtra("intentname", intentName));
	}

	private void open(Intent intent) {
		screen = Robolectric.buildActivity(ClassListActivity.class, intent).setup().get();
		list = (RecyclerView) screen.findViewById(R.id.class_list_recycle);
	}

	/**
	 * The adapter holds one footer row after the courses, so count courses means count + 1 items;
	 * rows(10) waits for 11.
	 */
	private void rows(final int count) throws Exception {
		Serving.until(() -> list.getAdapter().getItemCount() == count + 1);
	}

	/** The no-data view's visibility while it shows the picture, else -1. */
	private int shown(int id) {
		Drawable picture = ((ImageView) screen.findViewById(R.id.class_image_no_data)).getDrawable();
		// The same no_data view shows either picture, so its visibility counts only when the image
		// was built from the asked drawable; otherwise -1 never equals a visibility constant.
		return picture != null && shadowOf(picture).getCreatedFromResId() == id ? screen.findViewById(R.id.no_data).getVisibility() : -1;
	}

	@Test
	public void aHomeGroupListPagesToTheEnd() throws Exception {
		Screens.login(serving.backend, "20160001");
		fromHome(1, "精品推荐");
		assertNotNull(Screens.text(screen.findViewById(R.id.class_list_title), "精品推荐"));
		// The first page brings ten courses.
		rows(10);
		assertEquals("学区房常识", title(list, 0, R.id.title));
		scrollToEnd(list);
		// Scrolling to the end loads the next page, which brings five more for fifteen in all.
		rows(15);
		// With fifteen courses the footer sits at position 15; spinner gone and text shown mark
		// the end of the list.
		View foot = row(list, 15);
		assertEquals(View.GONE, foot.findViewById(R.id.load_more).getVisibility());
		assertEquals(View.VISIBLE, foot.findViewById(R.id.load_text).getVisibility());
		scrollToEnd(list);
		// A second scroll at the end must load nothing, so the sleep leaves time for a request
		// that should not come and the count stays at 16, fifteen courses plus the footer.
		Thread.sleep(300);
		Serving.until(() -> true);
		assertEquals(16, list.getAdapter().getItemCount());
	}

	@Test
	public void aCategoryListShowsItsCourses() throws Exception {
		fromCategory("商务礼仪", "沟通_商务礼仪");
		rows(4);
		assertEquals("商务礼仪入门", title(list, 0, R.id.title));
		assertEquals("汇报写作", title(list, 3, R.id.title));
		assertEquals(View.GONE, row(list, 4).findViewById(R.id.load_more).getVisibility());
	}

	@Test
	public void anEmptyListAndAnUnreachableListShowTheirPictures() throws Exception {
		fromCategory("无此类", "沟通_无此类");
		Serving.until(() -> shown(R.drawable.newhouse_nodata) == View.VISIBLE);

		// This test never logged in, so the list request fails and the screen shows the network
		// picture and toast instead of rows.
		fromHome(1, "精品推荐"); // with no session
		Serving.until(() -> shown(R.drawable.internet) == View.VISIBLE);
		assertEquals("无法连接服务器，请检查网络 ", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aCourseOpensWhereItsKindLeads() throws Exception {
		Screens.login(serving.backend, "20160001");
		fromCategory("目标管理", "时间管理_目标管理");
		rows(4);
		row(list, 0).performClick(); // paid audio
		// Only the part before the first & is compared, which leaves the session and user
		// parameters out.
		assertEquals("onlineCourses.html?courseId=104", page(next()).split("&")[0]);
		row(list, 1).performClick(); // free (type 10)
		Intent detail = next();
		assertEquals(ClassDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("10", detail.getStringExtra("type"));
		assertEquals("112", detail.getStringExtra("courseId"));
		row(list, 2).performClick(); // offline
		assertEquals("offlinePrograms2.html?courseId=120", page(next()).split("&")[0]);
		row(list, 3).performClick(); // live
		assertEquals("onlineCourses.html?courseId=128", page(next()).split("&")[0]);
	}

	private Intent next() {
		return shadowOf(screen).getNextStartedActivity();
	}

	private static String page(Intent intent) {
		assertEquals(SDK_WebApp.class.getName(), intent.getComponent().getClassName());
		return intent.getStringExtra("url");
	}
}
